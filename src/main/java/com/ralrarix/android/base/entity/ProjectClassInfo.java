/*
 * Holds the list of companies, each with its projects; fastjson sees only the result property,
 * while getComs and setComs give code a second name for the same field.
 */
package com.ralrarix.android.base.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * The companies and their projects: {result:[{name, buildingsDepartment:{}, project:[{id, psName}]}]}.
 * getComs() is the same list as getResult().
 */
public class ProjectClassInfo {

    private List<ComInfo> result;

    public List<ComInfo> getResult() {
        return result;
    }

    public void setResult(List<ComInfo> result) {
        this.result = result;
    }

    /**
     * Both annotations hide getComs and setComs from fastjson, so the JSON carries result alone
     * and no coms key is written or read.
     */
    @JSONField(serialize = false, deserialize = false)
    public List<ComInfo> getComs() {
        return result;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setComs(List<ComInfo> coms) {
        // Assigns the same field as setResult, so a call to either one replaces the list that the
        // other returns.
        this.result = coms;
    }

    public static class ComInfo {

        private String name;
        private DepartmentInfo buildingsDepartment;
        private List<ProjectInfo> project;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setBuildingsDepartment(DepartmentInfo buildingsDepartment) {
            this.buildingsDepartment = buildingsDepartment;
        }

        public List<ProjectInfo> getProject() {
            return project;
        }

        public void setProject(List<ProjectInfo> project) {
            this.project = project;
        }
    }

    public static class DepartmentInfo {
    }

    /**
     * Shares its simple name with the top-level ProjectInfo entity in this package; inside this
     * file the name means this nested class, so outside code must write
     * ProjectClassInfo.ProjectInfo.
     */
    public static class ProjectInfo implements Serializable {

        private int id;
        private String psName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPsName() {
            return psName;
        }

        public void setPsName(String psName) {
            this.psName = psName;
        }
    }
}
