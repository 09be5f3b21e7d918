/*
 * Carries a subject list and its total count, with plain getters and no merging.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class TeacherSubjectData extends ContractBase {

	public int subject_total;
	public List<TeacherSubject> subjects;

	public int getSubject_total() {
		return subject_total;
	}

	public List<TeacherSubject> getSubjects() {
		return subjects;
	}
}
