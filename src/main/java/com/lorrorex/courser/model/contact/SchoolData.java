/*
 * Returns the school_name list as received, which may be null.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class SchoolData extends ContractBase {
    public List<String> school_name;

    public List<String> getSchools() {
        return school_name;
    }
}
