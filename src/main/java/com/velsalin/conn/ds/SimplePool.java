package com.velsalin.conn.ds;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * Connection pool for the server-side stores (TokenStore), set up from System properties
 * simplepool.url, simplepool.user and simplepool.password. Schema: e_vault.sql.
 */
public class SimplePool {
    public static DataSource ds;

    static {
        BasicDataSource pool = new BasicDataSource();
        pool.setUrl(System.getProperty("simplepool.url"));
        pool.setUsername(System.getProperty("simplepool.user"));
        pool.setPassword(System.getProperty("simplepool.password"));
        ds = pool;
    }
}
