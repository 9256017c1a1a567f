/*
 * Builds one greenDAO session over a database. For each of eleven entity DAOs it copies that DAO's
 * config from the supplied map, sets the copy's identity scope to the given type, creates the DAO
 * bound to this session and registers it under its entity class. Callers then reach a DAO through
 * its getter, or through the base class's generic entity methods, which look up the DAO by the
 * entity's class. The configs and DAOs are fixed at construction and shared by everyone who holds
 * this session.
 */
package com.Dao;

import com.bean.Batch;
import com.bean.BuildInfoGGBean;
import com.bean.BuildInfoTNBean;
import com.bean.BuildInfoTNGG;
import com.bean.ProjectBean;
import com.bean.CheckRecordBean;
import com.bean.DataRecordBean;
import com.bean.UserinfoBean;
import com.bean.CheckInfo;
import com.bean.WmaqsgBean;
import com.bean.ProgressRecordBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of each DAO's config. Each one carries the table metadata and
     * the identity scope that the matching DAO below is built with.
     */
    private final DaoConfig batchListConfig;
    private final DaoConfig buildInfoGGConfig;
    private final DaoConfig buildInfoTNConfig;
    private final DaoConfig buildInfoTNGGConfig;
    private final DaoConfig projectBeanConfig;
    private final DaoConfig stjcAddConfig;
    private final DaoConfig stjcAddDataConfig;
    private final DaoConfig userinfoConfig;
    private final DaoConfig wmaqsgConfig;
    private final DaoConfig wmCheckListConfig;
    private final DaoConfig wtlbConfig;

    /**
     * There is one DAO per table, created once in the constructor and returned unchanged by the
     * getters. Several are registered under entity classes whose names differ from the DAO's, for
     * example CheckRecordBean under StjcAddBeanDao.
     */
    private final batchListBeanDao batchListDao;
    private final BuildInfoGGBeanDao buildInfoGGDao;
    private final BuildInfoTNBeanDao buildInfoTNDao;
    private final BuildInfoTNGGDao buildInfoTNGGDao;
    private final ProjectBeanDao projectBeanDao;
    private final StjcAddBeanDao stjcAddDao;
    private final StjcAddDataBeanDao stjcAddDataDao;
    private final UserinfoBeanDao userinfoDao;
    private final WmaqsgBeanDao wmaqsgDao;
    private final WmCheckListBeanDao wmCheckListDao;
    private final WtlbBeanDao wtlbDao;

    /**
     * The map must hold a config for every DAO class used here. If an entry is missing, get
     * returns null and the clone call throws a NullPointerException, so no session is built.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Passing db to the base class makes every DAO of this session run its statements on that
        // one database.
        super(db);

        // Cloning leaves the map's config unchanged, so the identity scope set next belongs only
        // to this session. With IdentityScopeType.Session, loading the same key twice in this
        // session returns the same object, while another session keeps its own cache.
        batchListConfig = daoConfigMap.get(batchListBeanDao.class).clone();
        batchListConfig.initIdentityScope(type);

        buildInfoGGConfig = daoConfigMap.get(BuildInfoGGBeanDao.class).clone();
        buildInfoGGConfig.initIdentityScope(type);

        buildInfoTNConfig = daoConfigMap.get(BuildInfoTNBeanDao.class).clone();
        buildInfoTNConfig.initIdentityScope(type);

        buildInfoTNGGConfig = daoConfigMap.get(BuildInfoTNGGDao.class).clone();
        buildInfoTNGGConfig.initIdentityScope(type);

        projectBeanConfig = daoConfigMap.get(ProjectBeanDao.class).clone();
        projectBeanConfig.initIdentityScope(type);

        stjcAddConfig = daoConfigMap.get(StjcAddBeanDao.class).clone();
        stjcAddConfig.initIdentityScope(type);

        stjcAddDataConfig = daoConfigMap.get(StjcAddDataBeanDao.class).clone();
        stjcAddDataConfig.initIdentityScope(type);

        userinfoConfig = daoConfigMap.get(UserinfoBeanDao.class).clone();
        userinfoConfig.initIdentityScope(type);

        wmaqsgConfig = daoConfigMap.get(WmaqsgBeanDao.class).clone();
        wmaqsgConfig.initIdentityScope(type);

        wmCheckListConfig = daoConfigMap.get(WmCheckListBeanDao.class).clone();
        wmCheckListConfig.initIdentityScope(type);

        wtlbConfig = daoConfigMap.get(WtlbBeanDao.class).clone();
        wtlbConfig.initIdentityScope(type);

        // Each DAO is built from its config only after initIdentityScope has run on that config,
        // and it receives this session as its owner.
        batchListDao = new batchListBeanDao(batchListConfig, this);
        buildInfoGGDao = new BuildInfoGGBeanDao(buildInfoGGConfig, this);
        buildInfoTNDao = new BuildInfoTNBeanDao(buildInfoTNConfig, this);
        buildInfoTNGGDao = new BuildInfoTNGGDao(buildInfoTNGGConfig, this);
        projectBeanDao = new ProjectBeanDao(projectBeanConfig, this);
        stjcAddDao = new StjcAddBeanDao(stjcAddConfig, this);
        stjcAddDataDao = new StjcAddDataBeanDao(stjcAddDataConfig, this);
        userinfoDao = new UserinfoBeanDao(userinfoConfig, this);
        wmaqsgDao = new WmaqsgBeanDao(wmaqsgConfig, this);
        wmCheckListDao = new WmCheckListBeanDao(wmCheckListConfig, this);
        wtlbDao = new WtlbBeanDao(wtlbConfig, this);

        // Registration maps entity classes to DAOs, so the base class's generic calls such as
        // insert(entity) choose the DAO by the entity's runtime class. An entity class not
        // registered here fails in those calls.
        registerDao(Batch.class, batchListDao);
        registerDao(BuildInfoGGBean.class, buildInfoGGDao);
        registerDao(BuildInfoTNBean.class, buildInfoTNDao);
        registerDao(BuildInfoTNGG.class, buildInfoTNGGDao);
        registerDao(ProjectBean.class, projectBeanDao);
        registerDao(CheckRecordBean.class, stjcAddDao);
        registerDao(DataRecordBean.class, stjcAddDataDao);
        registerDao(UserinfoBean.class, userinfoDao);
        registerDao(WmaqsgBean.class, wmaqsgDao);
        registerDao(CheckInfo.class, wmCheckListDao);
        registerDao(ProgressRecordBean.class, wtlbDao);
    }
    
    /**
     * Each getter returns the same DAO instance built in the constructor for as long as this
     * session lives.
     */
    public batchListBeanDao getBatchListDao() {
        return batchListDao;
    }

    public BuildInfoGGBeanDao getBuildInfoGGDao() {
        return buildInfoGGDao;
    }

    public BuildInfoTNBeanDao getBuildInfoTNDao() {
        return buildInfoTNDao;
    }

    public BuildInfoTNGGDao getBuildInfoTNGGDao() {
        return buildInfoTNGGDao;
    }

    public ProjectBeanDao getProjectBeanDao() {
        return projectBeanDao;
    }

    public StjcAddBeanDao getStjcAddDao() {
        return stjcAddDao;
    }

    public StjcAddDataBeanDao getStjcAddDataDao() {
        return stjcAddDataDao;
    }

    public UserinfoBeanDao getUserinfoDao() {
        return userinfoDao;
    }

    public WmaqsgBeanDao getWmaqsgDao() {
        return wmaqsgDao;
    }

    public WmCheckListBeanDao getWmCheckListDao() {
        return wmCheckListDao;
    }

    public WtlbBeanDao getWtlbDao() {
        return wtlbDao;
    }

}
