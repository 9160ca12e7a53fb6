/*
 * Maps the permission answer to a list of type and permission pairs, and getPermission answers a
 * check for one type by scanning that list.
 */
package com.ralrarix.android.base.entity;

import java.util.List;

/**
 * The user's rights: {code, result:[{type, permission}]}; permission 1 grants that type
 * (6 collect, 7 sign, 8 attendance check).
 */
public class UserPermissionInfo {

    private int code;
    /**
     * Null until setResult runs; getPermission treats null as granting nothing.
     */
    private List<Permission> result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Permission> getResult() {
        return result;
    }

    public void setResult(List<Permission> result) {
        this.result = result;
    }

    /** 1 when the answer grants this type, else 0. */
    public int getPermission(int type) {
        // With no list, the loop is skipped and every type gets 0.
        if (result != null) {
            // The first entry that matches the type and has permission 1 returns at once, so
            // another entry for the same type with a different value does not cancel it:
            // [{7,0},{7,1}] still gives 1 for type 7.
            for (Permission p : result) {
                if (p.getType() == type && p.getPermission() == 1) {
                    return 1;
                }
            }
        }
        return 0;
    }

    public static class Permission {

        private int type;
        private int permission;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getPermission() {
            return permission;
        }

        public void setPermission(int permission) {
            this.permission = permission;
        }
    }
}
