/*
 * ArrayList of Children that also carries a second list, listIdChildren, where entries can be
 * replaced by id.
 */
package com.syvalor.milobeyond.model;

import java.util.ArrayList;

public class ListChildren extends ArrayList<Children> {

    public ArrayList<Children> listIdChildren = new ArrayList<>();

    /**
     * Searches listIdChildren, not this list itself. It replaces only the first element whose id
     * equals the given one, and leaves the list unchanged on no match. Every element must have a
     * non-null id.
     */
    public void setDataById(String id, Children children) {
        for (int i = 0; i < listIdChildren.size(); i++) {
            if (listIdChildren.get(i).getId().equals(id)) {
                listIdChildren.set(i, children);
                break;
            }
        }
    }
}
