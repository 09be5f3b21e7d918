/*
 * Response holding the list of filter sections, exposed through a getter only.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class FilterData  extends ContractBase {

    private List<FilterSection> filters;

    public List<FilterSection> getFilters() {
        return filters;
    }
}
