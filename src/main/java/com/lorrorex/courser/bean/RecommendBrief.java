/*
 * ORMLite entity for the recomment_brief table, holding integer counts, possibilities, lines, a
 * year and an expected rank. Each column is a plain int, so unset values read as 0.
 */
package com.lorrorex.courser.bean;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lorrorex.courser.model.contact.ContractBase;

@DatabaseTable(tableName = "recomment_brief")
public class RecommendBrief extends ContractBase {
    @Expose
    @DatabaseField(generatedId = true)
    public int recomment_brief_id;
    @DatabaseField
    public int mid_risk_count;
    @DatabaseField
    public int mid_risk_possibility;
    @DatabaseField
    public int erben_line;
    @DatabaseField
    public int yiben_line;
    @DatabaseField
    public int sanben_line;
    @DatabaseField
    public int line_year;
    @DatabaseField
    public int low_risk_possibility;
    @DatabaseField
    public int high_risk_count;
    @DatabaseField
    public int high_risk_possibility;

    @DatabaseField
    public int expect_rank;
    @DatabaseField
    public int low_risk_count;
}
