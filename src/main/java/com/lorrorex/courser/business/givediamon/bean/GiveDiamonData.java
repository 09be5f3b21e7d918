/*
 * Response body for the diamond notice request. It holds the inherited ContractBase fields plus an
 * icon, a description, a popup flag and a target address, each exposed through plain getters and
 * setters.
 */
package com.lorrorex.courser.business.givediamon.bean;

import com.lorrorex.courser.model.contact.ContractBase;

public class GiveDiamonData extends ContractBase {

    /**
     * "icon_url": "提示图标",
     * "text_description": "文字描述",
     * "out_window": "<bool>前台是否弹窗展示",
     * "to_url": "点击跳转的地址"
     */

    String icon_url;
    /**
     * The snake_case field names match the response keys listed above, and the JSON mapping relies
     * on that match.
     */
    String text_description;
    boolean out_window;
    String to_url;


    public String getIcon_url() {
        return icon_url;
    }

    public String getText_description() {
        return text_description;
    }

    public String getTo_url() {
        return to_url;
    }

    public boolean isOut_window() {
        return out_window;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setOut_window(boolean out_window) {
        this.out_window = out_window;
    }

    public void setText_description(String text_description) {
        this.text_description = text_description;
    }

    public void setTo_url(String to_url) {
        this.to_url = to_url;
    }
}
