// Stand-in for the com.taurus framework, which no registry serves: JDBC on the database
// at -Ddb.url.
package com.taurus.core.plugin.database;

import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.TArray;
import com.taurus.core.entity.TObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.json.JSONObject;

public class DataBase {

	private static final DataBase db = new DataBase();

	public static DataBase use() {
		return db;
	}

	private Connection connect() throws SQLException {
		return DriverManager.getConnection(System.getProperty("db.url", "jdbc:mariadb://localhost:3306/test?user=root"));
	}

	/** One ITObject a row, column label to value. */
	public ITArray executeQueryByTArray(String sql) throws SQLException {
		try (Connection conn = connect(); ResultSet rs = conn.createStatement().executeQuery(sql)) {
			ITArray rows = TArray.newInstance();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				JSONObject row = new JSONObject();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				rows.addTObject(new TObject(row));
			}
			return rows;
		}
	}

	public int executeUpdate(String sql, Object... params) throws SQLException {
		try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		}
	}
}
