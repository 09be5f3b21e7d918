/*
 * Exposes a single read-only URL that Gson fills from the JSON key code_url.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.SerializedName;

public class QrShareUrl extends ContractBase {
    public String getCodeUrl() {
        return codeUrl;
    }

    @SerializedName("code_url")
    private String codeUrl;
}
