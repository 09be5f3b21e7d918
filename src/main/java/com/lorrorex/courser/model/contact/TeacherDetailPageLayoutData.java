/*
 * Describes the teacher detail page as two lists, tables and profile cards, each entry pairing a
 * name with a forward string.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class TeacherDetailPageLayoutData extends ContractBase {

	public List<TeacherDetailTableData> tables;

	public List<TeacherDetailProfileCardData> profile_cards;

	public static class TeacherDetailTableData {
		public String table_name;
		public String forward;
	}

	public static class TeacherDetailProfileCardData {
		public String card_name;
		public String forward;
	}
}
