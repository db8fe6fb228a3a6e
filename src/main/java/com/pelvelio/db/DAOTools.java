package com.pelvelio.db;

import com.pelvelio.log.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import atg.taglib.json.util.JSONArray;
import atg.taglib.json.util.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database access by logical DB id (ZDesk, z3000, z3000_ext, ZMonitor, ZQC): the JDBC url, user and
 * password of each id are the settings &lt;id&gt;.url, &lt;id&gt;.user, &lt;id&gt;.password.
 */
public class DAOTools {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	static {
		initAllStatic();
	}

	public DAOTools() {
	}

	public static void initAllStatic() {
		try {
			Class.forName("com.mysql.cj.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			LogUtil.error(e, SKIP_Logger);
		}
	}

	public static Connection getConnectionOutS(String dbId) throws Exception {
		return DriverManager.getConnection(ConfInfo.pBase.getProperty(dbId + ".url"),
				ConfInfo.pBase.getProperty(dbId + ".user"), ConfInfo.pBase.getProperty(dbId + ".password"));
	}

	public static void releaseConnectionOutS(String dbId, Connection c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
	}

	/**
	 * Rows as Object[] in select order; an empty list when the query fails.
	 */
	public static ArrayList execSelectS(String sql, String dbId) {
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		Connection c = null;
		try {
			c = getConnectionOutS(dbId);
			Statement st = c.createStatement();
			ResultSet rs = st.executeQuery(sql);
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
			st.close();
		} catch (Exception e) {
			LogUtil.error(sql, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			releaseConnectionOutS(dbId, c);
		}
		return rows;
	}

	public static void execBatchS(List sqls, String dbId) {
		Connection c = null;
		try {
			c = getConnectionOutS(dbId);
			Statement st = c.createStatement();
			for (int i = 0; i < sqls.size(); i++) {
				st.addBatch(String.valueOf(sqls.get(i)));
			}
			st.executeBatch();
			st.close();
		} catch (Exception e) {
			LogUtil.error(String.valueOf(sqls), SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			releaseConnectionOutS(dbId, c);
		}
	}

	public static void execBatchS(List sqls, String dbId, boolean flag) {
		execBatchS(sqls, dbId);
	}

	public void execBatch(List sqls, String dbId) {
		execBatchS(sqls, dbId);
	}

	public static int execUpdateS(String sql, String dbId) {
		Connection c = null;
		try {
			c = getConnectionOutS(dbId);
			Statement st = c.createStatement();
			int n = st.executeUpdate(sql);
			st.close();
			return n;
		} catch (Exception e) {
			LogUtil.error(sql, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			return -1;
		} finally {
			releaseConnectionOutS(dbId, c);
		}
	}

	/**
	 * Row classes' column fields (see getClassInfo) by class name; filled on demand by execSelectAutoS.
	 */
	public static Map<String, HashMap> classInfoMap = new ConcurrentHashMap<String, HashMap>();

	/**
	 * The public instance fields of c that are table columns (names not starting with SKIP_), keyed by
	 * the lower-cased field name so that column labels match them whatever their case.
	 */
	public static HashMap getClassInfo(Class c) {
		HashMap<String, Field> info = new HashMap<String, Field>();
		Field[] fields = c.getFields();
		for (int i = 0; i < fields.length; i++) {
			int m = fields[i].getModifiers();
			if (Modifier.isStatic(m) || Modifier.isFinal(m) || fields[i].getName().startsWith("SKIP_")) {
				continue;
			}
			info.put(fields[i].getName().toLowerCase(Locale.ENGLISH), fields[i]);
		}
		return info;
	}

	private static HashMap classInfo(Class c) {
		HashMap info = classInfoMap.get(c.getName());
		if (info == null) {
			info = getClassInfo(c);
			classInfoMap.put(c.getName(), info);
		}
		return info;
	}

	/**
	 * Sets the column fields of o to their defaults: "" for String, 0 for int (Timestamps stay null).
	 */
	public static void defultValue(Object o) {
		if (o == null) {
			return;
		}
		Iterator it = classInfo(o.getClass()).values().iterator();
		while (it.hasNext()) {
			Field f = (Field) it.next();
			try {
				if (f.getType() == String.class) {
					f.set(o, "");
				} else if (f.getType() == int.class) {
					f.setInt(o, 0);
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
		}
	}

	/**
	 * Runs obj.getSelectSql() and appends one new object of obj's class per row to obj.SKIP_retValue,
	 * its Timestamp, String and int column fields set from the columns of the same label.
	 */
	public static void execSelectAutoS(BaseLogData obj, String dbId) {
		String sql = obj.getSelectSql();
		Class c = obj.getClass();
		HashMap info = classInfo(c);
		if (obj.SKIP_retValue == null) {
			obj.SKIP_retValue = new ArrayList();
		}
		Connection con = null;
		try {
			con = getConnectionOutS(dbId);
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery(sql);
			ResultSetMetaData md = rs.getMetaData();
			Field[] cols = new Field[md.getColumnCount()];
			for (int i = 0; i < cols.length; i++) {
				cols[i] = (Field) info.get(md.getColumnLabel(i + 1).toLowerCase(Locale.ENGLISH));
			}
			while (rs.next()) {
				Object row = c.newInstance();
				for (int i = 0; i < cols.length; i++) {
					Field f = cols[i];
					if (f == null) {
						continue;
					}
					if (f.getType() == Timestamp.class) {
						f.set(row, rs.getTimestamp(i + 1));
					} else if (f.getType() == String.class) {
						f.set(row, rs.getString(i + 1));
					} else if (f.getType() == int.class) {
						f.setInt(row, rs.getInt(i + 1));
					}
				}
				obj.SKIP_retValue.add(row);
			}
			rs.close();
			st.close();
		} catch (Exception e) {
			LogUtil.error(sql, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			releaseConnectionOutS(dbId, con);
		}
	}

	/**
	 * easyQueryXml2 with encoding utf-8.
	 */
	public static String easyQueryXml(String sql, String dbId, String tableName, boolean flag, Object ext) {
		return easyQueryXml2(sql, dbId, tableName, flag, "utf-8", ext);
	}

	/**
	 * The rows as a whole XML document:
	 * &lt;?xml version="1.0" encoding="charset"?&gt;&lt;datasets&gt;&lt;table name="T"&gt;&lt;rows label="value" .../&gt;...&lt;/table&gt;&lt;/datasets&gt;.
	 * SQL NULL is written as "". On SQL failure the table is empty. flag is not used; ext, when an
	 * Object[], holds the values for the ?s of sql.
	 */
	public static String easyQueryXml2(String sql, String dbId, String tableName, boolean flag, String charset,
			Object ext) {
		StringBuffer rows = new StringBuffer();
		Connection con = null;
		try {
			con = getConnectionOutS(dbId);
			PreparedStatement st = con.prepareStatement(sql);
			for (int i = 0; ext instanceof Object[] && i < ((Object[]) ext).length; i++) {
				st.setObject(i + 1, ((Object[]) ext)[i]);
			}
			ResultSet rs = st.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			int n = md.getColumnCount();
			while (rs.next()) {
				rows.append("<rows");
				for (int i = 1; i <= n; i++) {
					rows.append(' ');
					rows.append(md.getColumnLabel(i));
					rows.append("=\"");
					rows.append(xmlEscape(rs.getString(i)));
					rows.append('"');
				}
				rows.append(" />");
			}
			rs.close();
			st.close();
		} catch (Exception e) {
			rows.setLength(0);
			LogUtil.error(sql, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			releaseConnectionOutS(dbId, con);
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"");
		sb.append(xmlEscape(charset == null ? "utf-8" : charset));
		sb.append("\"?><datasets><table name=\"");
		sb.append(xmlEscape(tableName));
		sb.append("\">");
		sb.append(rows);
		sb.append("</table></datasets>");
		return sb.toString();
	}

	/**
	 * s escaped for an XML attribute value; null gives "", characters XML cannot hold are dropped.
	 */
	private static String xmlEscape(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '\t':
				sb.append("&#9;");
				break;
			case '\n':
				sb.append("&#10;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				if (ch >= 0x20 && ch != 0xFFFE && ch != 0xFFFF) {
					sb.append(ch);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The rows as a JSON array of objects keyed by column label: numbers and booleans as such, NULL as
	 * null, anything else as text. "[]" on SQL failure.
	 */
	public static String queryJsonStr2(String sql, String dbId, String tableName) {
		Connection con = null;
		try {
			con = getConnectionOutS(dbId);
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery(sql);
			ResultSetMetaData md = rs.getMetaData();
			int n = md.getColumnCount();
			JSONArray rows = new JSONArray();
			while (rs.next()) {
				JSONObject row = new JSONObject();
				for (int i = 1; i <= n; i++) {
					Object v = rs.getObject(i);
					if (v == null) {
						v = JSONObject.NULL;
					} else if (!(v instanceof Number) && !(v instanceof Boolean)) {
						v = rs.getString(i);
					}
					row.put(md.getColumnLabel(i), v);
				}
				rows.put(row);
			}
			rs.close();
			st.close();
			return rows.toString();
		} catch (Exception e) {
			LogUtil.error(tableName + " " + sql, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			return "[]";
		} finally {
			releaseConnectionOutS(dbId, con);
		}
	}

	/**
	 * phyName, loginName and name of an agent from ZDesk Z_AGENT_INFO; "" for each when unknown.
	 */
	public static HashMap loadAgentInfo(String agentNum) {
		HashMap<String, String> info = new HashMap<String, String>();
		String[] keys = { "phyName", "loginName", "name" };
		for (int i = 0; i < keys.length; i++) {
			info.put(keys[i], "");
		}
		Connection con = null;
		try {
			con = getConnectionOutS("ZDesk");
			PreparedStatement ps = con
					.prepareStatement("select phyName,loginName,name from Z_AGENT_INFO where agentNum=?");
			ps.setString(1, agentNum);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				for (int i = 0; i < keys.length; i++) {
					String v = rs.getString(i + 1);
					if (v != null) {
						info.put(keys[i], v);
					}
				}
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			LogUtil.error("loadAgentInfo " + agentNum, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		} finally {
			releaseConnectionOutS("ZDesk", con);
		}
		return info;
	}

	/**
	 * Binds r to the 31 placeholders of the SU_QC_SOURCE_RECORD_DATA insert (column order plan_id ...
	 * colineUid, as in FileTask) and executes it.
	 */
	public static void setRecordData(PreparedStatement ps, RecordData r) throws SQLException {
		ps.setInt(1, r.plan_id);
		ps.setString(2, r.srn_name);
		ps.setInt(3, r.channel);
		ps.setString(4, r.begin_time);
		ps.setString(5, r.end_time);
		ps.setString(6, r.call_number);
		ps.setString(7, r.caller_number);
		ps.setString(8, r.phone_number);
		ps.setInt(9, r.channel_state);
		ps.setInt(10, r.file_exist);
		ps.setInt(11, r.file_size);
		ps.setInt(12, r.record_length);
		ps.setString(13, r.associated_sg);
		ps.setString(14, r.file_name);
		ps.setString(15, r.file_location);
		ps.setString(16, r.generate_time);
		ps.setString(17, r.business_type);
		ps.setString(18, r.alias1);
		ps.setString(19, r.alias2);
		ps.setString(20, r.alias3);
		ps.setString(21, r.isMp3);
		ps.setString(22, r.cusName);
		ps.setString(23, r.email);
		ps.setString(24, r.area);
		ps.setString(25, r.MYD);
		ps.setInt(26, r.talkPeriod);
		ps.setInt(27, r.queuePeriod);
		ps.setInt(28, r.onceSlavCount);
		ps.setString(29, r.ipAdresse);
		ps.setString(30, r.alias6);
		ps.setString(31, r.colineUid);
		ps.executeUpdate();
	}
}
