/*
 * Runs a SQL query on a named connection and renders the result as an XML-like string, with one
 * self-closing rows element per row and each searchable column as an attribute. The connection
 * comes from DAOTools and is released in finally. Errors are logged rather than thrown, and the
 * markup built so far is still returned, closed by the table end tag.
 */
package com.pelvelio.tools;

import com.pelvelio.base.absImpl.BaseAbs;
import com.pelvelio.db.DAOTools;
import com.pelvelio.log.LogUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTDAO extends BaseAbs{

	public TTDAO(){
		this.init(SKIP_Logger);
	}
	
	public  static String  queryIVRXml2(String sql, String dbName, String sqlType,String tableName){
		Connection con = null; 
		 PreparedStatement ps = null;
		  ResultSet rs = null;
		  ResultSetMetaData rsmd = null;
		  StringBuffer sb = new StringBuffer();
		  sb.append("<table name=\""+tableName+"\">");
		  try{
				LogUtil.debug("queryIVRXml2 sql:" + sql, SKIP_Logger);
				con = DAOTools.getConnectionOutS(dbName);
				// Only these two sqlType strings are handled; any other value leaves rs null, so
				// getMetaData throws, the error is logged and the result is an empty table
				// element.
				if(sqlType.equals("SQL_TYPE_COMMON")){
					ps =  con.prepareStatement(sql);
					rs = ps.executeQuery();
				}else if(sqlType.equals("CALL_BACK_SQL_TYPE_STREAM")){
					// streaming result set: rows are fetched one at a time
					Statement sm = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					sm.setFetchSize(Integer.MIN_VALUE);
					rs = sm.executeQuery(sql);
					
				}
				rsmd = rs.getMetaData();
				int columnCount = rsmd.getColumnCount(); 
				boolean[] searchable = new boolean[columnCount];
				// The row loop writes the searchable columns, each under its own name.
				for (int i = 0; i < columnCount; i++) {
					if(rsmd.isSearchable(i+1)){
						searchable[i] = true;
					}
				}
				Object field_value = null;
				
			    while(rs.next()){
			    	
			    	// Each row gives three spaces before every attribute, e.g. columns id=1 and
			    	// code=A yield <rows    id="1"    code="A"  />.
			    	sb.append("<rows ");
			    	for (int j = 0; j < columnCount; j++) {
			    		if (!searchable[j]) {
			    			continue;
			    		}
			    		field_value = rs.getObject(j+1);
			    		String field_name = rsmd.getColumnName(j+1);
			    		sb.append("   ");
			    		sb.append(field_name);
			    		sb.append("=");
			    		sb.append("\"");
			    		// A null value is written as the text null; values are escaped for the attribute.
			    		sb.append(ATUtility.replaceAllXMLKeyWords(String.valueOf(field_value)));
			    		sb.append("\" ");
					}
		    		sb.append(" />");
			    }
		  	
		  }catch(Exception e){
				LogUtil.error("error in queryIVRXml2 sql:" + sql, SKIP_Logger);
				LogUtil.error(e, SKIP_Logger);
		  }finally{
			  // Runs on success and on failure, so the connection goes back to DAOTools even when
			  // the query or the row loop throws.
			  DAOTools.releaseConnectionOutS(dbName, con);
			  con = null;
			  rs = null;
			  ps = null;
			  rsmd = null;
		  }
		  sb.append("</table>");
		  return sb.toString();
	}
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
}
