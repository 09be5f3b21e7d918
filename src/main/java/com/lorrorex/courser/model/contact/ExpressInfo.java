/*
 * Response carrying an express company, an express_out_id and an integer express_price.
 */
package com.lorrorex.courser.model.contact;

public class ExpressInfo extends ContractBase {

    public String company;
    public String express_out_id;
    public int express_price;


}
