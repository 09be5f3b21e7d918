/*
 * Wraps the list of questions that make up one paper.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class QuestionPaper extends ContractBase {
    public List<QuestionInfo> questions;
}
