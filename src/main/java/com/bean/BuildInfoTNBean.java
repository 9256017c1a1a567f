/*
 * Holds one build-info entry as five String fields; unlike BuildInfoGGBean it also carries
 * baseBuildInfos, and every accessor just reads or writes its field without checks.
 */
package com.bean;

public class BuildInfoTNBean {
    private String id;
    private String name;
    private String blueprint;
    /**
     * Kept as a single String; this class neither parses nor splits it, so any structure inside is
     * left to callers.
     */
    private String baseBuildInfos;
    private String type;

    public BuildInfoTNBean() {
    }

    public BuildInfoTNBean(String id, String name, String blueprint, String baseBuildInfos, String type) {
        this.id = id;
        this.name = name;
        this.blueprint = blueprint;
        this.baseBuildInfos = baseBuildInfos;
        this.type = type;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBlueprint() { return blueprint; }
    public void setBlueprint(String blueprint) { this.blueprint = blueprint; }
    public String getBaseBuildInfos() { return baseBuildInfos; }
    public void setBaseBuildInfos(String baseBuildInfos) { this.baseBuildInfos = baseBuildInfos; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
