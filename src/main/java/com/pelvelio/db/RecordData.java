/*
 * A plain data holder with mutable public fields and no behaviour: callers fill it, and
 * DAOTools.setRecordData reads its fields by position.
 */
package com.pelvelio.db;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One row of ZQC SU_QC_SOURCE_RECORD_DATA (a chat transcript for quality checking), written by
 * DAOTools.setRecordData. ddh and call_type have no column.
 */
public class RecordData {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	/**
	 * Unset int fields keep their default of 0, so they are written as 0.
	 */
	public int plan_id;
	public int channel;
	public int channel_state;
	public int file_exist;
	public int file_size;
	public int record_length;
	public int talkPeriod;
	public int queuePeriod;
	public int onceSlavCount;

	/**
	 * Unset String fields stay null and reach setString as null.
	 */
	public String srn_name;
	public String ipAdresse;
	public String begin_time;
	public String end_time;
	public String call_number;
	public String caller_number;
	public String phone_number;
	public String associated_sg;
	public String file_name;
	public String file_location;
	public String generate_time;
	public String business_type;
	public String isMp3;
	public String cusName;
	public String email;
	public String area;
	public String MYD;
	public String alias1;
	public String alias2;
	public String alias3;
	public String ddh;
	public String call_type;
	public String alias6;
	public String colineUid;

	public RecordData() {
	}
}
