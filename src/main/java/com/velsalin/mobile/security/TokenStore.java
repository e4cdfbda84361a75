/*
 * Stores and looks up mobile-number and token pairs in the E_VAULT table, using connections from
 * SimplePool.ds. insert adds a row stamped with the current time, and find reports whether any row
 * matches both values. Each method opens and closes its own connection, so the calls need no set
 * order. Errors are printed rather than thrown, which leaves the default return value.
 */
package com.velsalin.mobile.security;

import com.velsalin.conn.ds.SimplePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TokenStore {
    public TokenStore() {}

    public int insert(String mobile, String token) {
        // Stays -1 when anything fails; otherwise it is the row count from executeUpdate, which is
        // 1 for this single insert.
        int ret = -1;
        Connection con = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sql = "INSERT INTO E_VAULT (MOBILE, TOKEN, CREATED) VALUES(?,?,?)";

        try {
            con = SimplePool.ds.getConnection();

            PreparedStatement ps = con.prepareStatement(sql);

            ps.setString(1,mobile);
            ps.setString(2,token);
            // CREATED is bound as text in yyyy-MM-dd HH:mm:ss form in the JVM default time zone,
            // so the column must accept that string.
            ps.setString(3,dateFormat.format(new Date()));

            ret = ps.executeUpdate();

        } catch(Exception ee){
            System.out.println("--Error--"+ee);
        }finally{
            try { 
              // Runs on both success and failure; the null check covers a failed getConnection.
              if(con != null) con.close();
            }catch (java.sql.SQLException e){
              e.printStackTrace();
           }
        }
        return ret;
    }

    public boolean find(String mobile, String token) {
        boolean ret = false;
        Connection con = null;
        
        String sql = "SELECT * FROM E_VAULT "+ 
                     "WHERE MOBILE = ?"+
                     " AND token = ?";

        try {
           PreparedStatement stmt = null;
           con = SimplePool.ds.getConnection();

           stmt = con.prepareStatement(sql);
           stmt.setString(1, mobile);
           stmt.setString(2, token);
          ResultSet rs = stmt.executeQuery();
          // One matching row is enough, and duplicates still give true; no match or any error
          // gives false.
          if(rs.next()){
            ret = true;
          }  
          
           
        } catch(Exception ee){
            System.out.println("--Error--"+ee);
        }finally{
          try { 
            if(con != null) con.close();
          }catch (java.sql.SQLException e){
            e.printStackTrace();
         }
       }
        return ret;
    }
}
