/*
 * Supplies a fixed set of 40 kaomoji text faces in two shapes: a static flat array shared by all
 * callers and, per instance, a list of ten four-item arrays holding the same strings in the same
 * order. The constructor fills the list, so getExpressionList is ready as soon as an object
 * exists, while getExpressionData needs no instance at all.
 */
package com.lorrorex.courser.chat.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ExpressionData.
 */
public class ExpressionData {

	/** The my data. */
	private static final String[] myData = new String[] 
			{"(~￣△￣)~",
					"(°∀°)ﾉ",
					 "(￣3￣)", 
					 "╮(￣▽￣)╭", 
					 "( ´_ゝ｀)",
					"(ﾟДﾟ≡ﾟдﾟ)!?",
					"Σ(ﾟдﾟ;)",
					"Σ( ￣□￣||)",
					 "ε=ε=(ノ≧∇≦)ノ", 
					 "(●￣(ｴ)￣●)", 
					 "(´；ω；`)",
					"(｡･ω･｡)",
					"(￣ε(#￣) Σ",
					 "(´･_･`)",
					 "（￣へ￣）", 
					 "ヽ(`Д´)ﾉ",
					"(╯°口°)╯(┴—┴",
					"(๑‾ ∀ ‾๑)",
					"_(:3」∠)_",
					"(*・ω・)✄`ひ\u02ca",
					"٩۹(๑•̀ω•́ ๑)۶",
					"(๑⁼̴̀д⁼̴́๑)",
					"(ಥ_ಥ)",
					 "๑乛\uff56乛๑", 
					"(*≧▽≦)",
					"(っ˘̩╭╮˘̩)っ",
					"눈_눈",
					"(´ ▽｀).。ｏ♡",
					"✧*｡٩(ˊᗜˋ*)و✧*",
					"(⁄ ⁄•⁄ω⁄•⁄ ⁄)",
					"(\u00a64[▓▓]", 
					"\u0505(*\u7f52▽\u7f52*\u0505)",
					"(╯'-')`︵┻━┻"
					 , "ლ(´ڡ`ლ)", 
					 "( •̀. ̫ •́ )✧", 
					 "╮(￣⊿￣\")╭",
					"(╯>д<)╯⁽˙³˙⁾",
					"╭( ′• o •′ )╭☞",
					"(๑`ڡ`)╭～ ♡",
					 "(*/ω＼*)"};

	/** The expression list. */
	private List<String[]> expressionList = new ArrayList<String[]>();

	/**
	 * Instantiates a new expression data.
	 */
	public ExpressionData() {
		// Filled at construction, so each instance owns its own ten-group list from the start.
		setValues();
	}

	/**
	 * Gets the expression data.
	 * 
	 * @return the expression data
	 */
	public static String[] getExpressionData() {
		// Returns the static array itself, not a copy, so a write into it changes what every later
		// caller sees.
		return myData;
	}

	/**
	 * Sets the values.
	 */
	private void setValues() {
		// Groups follow the flat array four at a time: flat index i lands in group i / 4 at slot i
		// % 4, so index 13 is s3[1], "(´･_･`)".
		String s0[] = new String[] { 
				"(~￣△￣)~",
				"(°∀°)ﾉ",
				 "(￣3￣)", 
				 "╮(￣▽￣)╭"
				 };
		String s1[] = new String[] { 
				"( ´_ゝ｀)",
				"(ﾟДﾟ≡ﾟдﾟ)!?",
				"Σ(ﾟдﾟ;)",
				"Σ( ￣□￣||)" 
				};
		String s2[] = new String[] { 
				 "ε=ε=(ノ≧∇≦)ノ", 
				 "(●￣(ｴ)￣●)", 
				 "(´；ω；`)",
				"(｡･ω･｡)"
				 };
		String s3[] = new String[] { 
				"(￣ε(#￣) Σ",
				 "(´･_･`)",
				 "（￣へ￣）", 
				 "ヽ(`Д´)ﾉ"
				 };
		String s4[] = new String[] { 
				"(╯°口°)╯(┴—┴",
				"(๑‾ ∀ ‾๑)",
				"_(:3」∠)_",
				"(*・ω・)✄`ひ\u02ca"
				 };
		String s5[] = new String[] { 
				"٩۹(๑•̀ω•́ ๑)۶",
				"(๑⁼̴̀д⁼̴́๑)",
				"(ಥ_ಥ)",
				 "๑乛\uff56乛๑"
				 };
		String s6[] = new String[] { 
				"(*≧▽≦)",
				"(っ˘̩╭╮˘̩)っ",
				"눈_눈",
				"(´ ▽｀).。ｏ♡"
				};
		String s7[] = new String[] { 
				"✧*｡٩(ˊᗜˋ*)و✧*",
				"(⁄ ⁄•⁄ω⁄•⁄ ⁄)",
				"(\u00a64[▓▓]", 
				"\u0505(*\u7f52▽\u7f52*\u0505)"
				 };
		String s8[] = new String[] { 
				"(╯'-')`︵┻━┻"
				 , "ლ(´ڡ`ლ)", 
				 "( •̀. ̫ •́ )✧", 
				 "╮(￣⊿￣\")╭"
				};
		String s9[] = new String[] { 
				"(╯>д<)╯⁽˙³˙⁾",
				"╭( ′• o •′ )╭☞",
				"(๑`ڡ`)╭～ ♡",
				 "(*/ω＼*)"
				};

		// Add order fixes the list index: position n holds sn, matching flat slots 4n to 4n+3.
		expressionList.add(s0);
		expressionList.add(s1);
		expressionList.add(s2);
		expressionList.add(s3);
		expressionList.add(s4);
		expressionList.add(s5);
		expressionList.add(s6);
		expressionList.add(s7);
		expressionList.add(s8);
		expressionList.add(s9);

	}

	/**
	 * Gets the expression list.
	 * 
	 * @return the expression list
	 */
	public List<String[]> getExpressionList() {
		// Returns the live list; changes through it touch only this instance, since every
		// constructor call builds a new list.
		return expressionList;
	}
}
