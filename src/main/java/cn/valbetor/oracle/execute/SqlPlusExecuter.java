/*
 * Runs parsed batches over one JDBC connection and one Statement, both opened in the constructor
 * and reused for every statement. runBatch picks a mode for each batch and sends each statement to
 * sqlexec. sqlexec logs the statement with a running number and, on failure, either stops the
 * process or carries on. Close must be called last.
 */
package cn.valbetor.oracle.execute;

import cn.valbetor.oracle.OracleExecuter;
import cn.valbetor.oracle.entity.OracleSqlBatch;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class SqlPlusExecuter {

  private String url;
  private String usr;
  private String pwd;
  private Connection conn;
  private Statement st;
  /**
   * Running number shown in the log, counted across all batches and including statements that
   * fail.
   */
  private int SqlBlockCount;

  public SqlPlusExecuter(String url, String usr, String pwd) {
    
    this.url = url;
    this.usr = usr;
    this.pwd = pwd;
    try {     
      // A failed connection ends the process here, so callers never get an instance without a
      // Statement.
      conn = DriverManager.getConnection(this.url, this.usr, this.pwd);
      st = conn.createStatement();
    } catch (SQLException e) {     
      e.printStackTrace();
      System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
      System.out.println("[ERROR] Program interrupt!!!");
      System.exit(OracleExecuter.COMMON_ERR_CODE);
    }
  
  }

  public void runBatch(List<OracleSqlBatch> lstSqlBatchs){
    
    for (OracleSqlBatch aSqlBatch:lstSqlBatchs){
      switch(aSqlBatch.getOption()){
      case EXIT_SQLCODE_COMMIT:
        System.out.println("[INFO]SQLPLUS EXECUTER MODE: whenever sqlerror exit sql.sqlcode");
        runByExitSqlCodeCommit(aSqlBatch.getLstSqlBlock());
        break;
      case CONTINUE_NONE:
        System.out.println("[INFO]SQLPLUS EXECUTER MODE: whenever sqlerror continue none");
        runByContinueNone(aSqlBatch.getLstSqlBlock());
        break;
      // EXIT_SUCCESS_COMMIT lands here and is run the same way as EXIT_SQLCODE_COMMIT.
      default:
        System.out.println("[INFO]SQLPLUS EXECUTER MODE: default");
        runByExitSuccessCommit(aSqlBatch.getLstSqlBlock());       
      }
    }
 
  }

  private void runByExitSuccessCommit(List<String> lstSql) {
   
    runByExitSqlCodeCommit(lstSql);
    
  }

  private void runByExitSqlCodeCommit(List<String> lstSql) {

    for (String sql : lstSql) {
      
      sqlexec(sql,true);
    }
   
    
  }

  private void runByContinueNone(List<String> lstSql) {
   
    for (String sql : lstSql) {
      
      sqlexec(sql,false);
    }
    
  }
  /**
   * No commit is issued here, so statements commit under the connection's JDBC default auto-commit
   * mode. When sysExit is true, a SQLException ends the process at once and later statements and
   * batches are not run. Otherwise the error is printed and the caller moves on to the next
   * statement.
   */
  private void sqlexec(String sql, boolean sysExit) {
    try {  
        SqlBlockCount++;
        System.out.println("--------------------Execute SQL "+SqlBlockCount+"--------------------");
        System.out.println(sql);
        st.execute(sql);
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");      
        System.out.println("[INFO] Execute Status：successfully");
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        System.out.println();
    } catch (SQLException e) {     
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        System.out.println("[ERROR] Execute Status：Failed ");
        System.out.println(e.toString());

        if(sysExit){
          System.exit(OracleExecuter.COMMON_ERR_CODE);
        }
    }

}
  /**
   * The Statement is closed before its Connection; a SQLException from either is only printed.
   */
  public void Close(){
    try {
      if(st !=null && !st.isClosed()){
        st.close();       
      }
      
      if(conn !=null && !conn.isClosed()){
         conn.close() ;
      }    
    } catch (SQLException e) {
      e.printStackTrace();
    } 
 }
}
