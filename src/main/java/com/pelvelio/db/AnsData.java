package com.pelvelio.db;

import com.pelvelio.base.absImpl.BaseAbs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnsData extends BaseAbs implements Comparable{
	
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
	
	public String key2;
	public String desc;
	public String ansId;
	public String ans;
	public String type;
	public String quesQ;
	public String treeName;
	public String preNode;
	public String cusQues;
	public double  ww;
	public int matchCount;
	public int misCount;
	
	public AnsData() {
		super.init(SKIP_Logger);
	}
	
	
	/**
	 * Sorts by matchCount descending, then misCount ascending; on a full tie the entry with a
	 * non-empty treeName is placed first, then the higher ww (the query's own order).
	 */
	@Override
	public int compareTo(Object objQu) {	
		AnsData qu = (AnsData) objQu;
		if (this.matchCount < qu.matchCount) {
			return 1;
		} else if (this.matchCount > qu.matchCount) {
			return -1;
		} else {
			if (this.misCount > qu.misCount) {
				return 1;
			} else if (qu.misCount > this.misCount) {
				return -1;
			} else {
				boolean hasTree = this.treeName != null && this.treeName.length() > 0;
				if (hasTree != (qu.treeName != null && qu.treeName.length() > 0)) {
					return hasTree ? -1 : 1;
				}
				return Double.compare(qu.ww, this.ww);
			}
		}
	}
}
