/*
 * Opens JDBC connections to an embedded H2 database whose URL can be overridden by a system
 * property. The first call for a URL opens a connection, creates the schema from the /schema.sql
 * resource if T_ACCOUNT is absent, and caches that connection. Every call then returns a further,
 * separate connection. If the schema step fails, that first connection is closed and not cached,
 * so the next call tries again.
 */
package com.veldanex.server.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 嵌入式 H2 数据库的连接。URL 取系统属性 cftcard.db.url，默认为用户目录下的文件库。
 */
public class Database {

	public static final String URL_PROPERTY = "cftcard.db.url";

	public static final String DEFAULT_URL = "jdbc:h2:~/cftcard/cftcard";

	// 每个 URL 首次连接时检查并建库；这条连接一直保留，使嵌入式库在两次调用之间保持打开
	private static final Map<String, Connection> opened = new HashMap<String, Connection>();

	private Database() {
	}

	/**
	 * 新的连接，用完由调用者关闭。
	 */
	public static Connection getConnection() throws SQLException {
		String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
		// The lock keeps the check and the schema run to one caller at a time for each URL while
		// its cached connection stays open.
		synchronized (opened) {
			Connection first = opened.get(url);
			// A closed cached connection is treated like a missing one, so the table check runs
			// again and a new first connection replaces it.
			if (first == null || first.isClosed()) {
				first = connect(url);
				try {
					if (!hasTable(first, "T_ACCOUNT")) {
						runSchema(first);
					}
				} catch (SQLException e) {
					first.close();
					throw e;
				}
				opened.put(url, first);
			}
		}
		return connect(url);
	}

	private static Connection connect(String url) throws SQLException {
		Properties info = new Properties();
		info.put("user", "sa");
		info.put("password", "");
		// 直接用驱动连接，不经 DriverManager：OSGi 下驱动只对本 bundle 可见
		Connection conn = org.h2.Driver.load().connect(url, info);
		if (conn == null) {
			throw new SQLException("不支持的数据库 URL: " + url);
		}
		return conn;
	}

	private static boolean hasTable(Connection conn, String table) throws SQLException {
		ResultSet rs = conn.getMetaData().getTables(null, null, table, null);
		try {
			return rs.next();
		} finally {
			rs.close();
		}
	}

	// 逐条执行 /schema.sql (按 ';' 分割，先去掉 "--" 注释行)
	private static void runSchema(Connection conn) throws SQLException {
		StringBuffer sql = new StringBuffer();
		// Whole comment lines are dropped before splitting, so a ';' inside such a line cannot cut
		// a statement; blank pieces after the last ';' are skipped below.
		for (String line : readSchema().split("\n")) {
			if (!line.trim().startsWith("--")) {
				sql.append(line).append("\n");
			}
		}
		Statement st = conn.createStatement();
		try {
			for (String statement : sql.toString().split(";")) {
				if (statement.trim().length() > 0) {
					st.execute(statement);
				}
			}
		} finally {
			st.close();
		}
	}

	private static String readSchema() throws SQLException {
		InputStream in = Database.class.getResourceAsStream("/schema.sql");
		if (in == null) {
			throw new SQLException("找不到 /schema.sql");
		}
		try {
			Reader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer text = new StringBuffer();
			char[] buf = new char[4096];
			int n;
			// The text is read as UTF-8 in 4096-char chunks, and read returns -1 at the end of the
			// stream.
			while ((n = reader.read(buf)) > 0) {
				text.append(buf, 0, n);
			}
			return text.toString();
		} catch (IOException e) {
			// The IOException is wrapped so callers only have to handle SQLException.
			throw new SQLException("读取 /schema.sql 失败", e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}
}
