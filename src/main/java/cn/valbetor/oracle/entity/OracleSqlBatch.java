/*
 * Holds one run of SQL statements together with the whenever sqlerror mode that SqlPlusExecuter
 * applies to each of them; SqlPlusParser fills both fields through the setters.
 */
package cn.valbetor.oracle.entity;

import java.util.List;

public class OracleSqlBatch {
  public static enum WheneverSqlError{
    EXIT_SUCCESS_COMMIT,
    EXIT_SQLCODE_COMMIT,
    CONTINUE_NONE
  };
  
  private WheneverSqlError option;
  private List<String> lstSqlBlock;
  
  public OracleSqlBatch(){
    
  }
  
  public WheneverSqlError getOption() {
    return option;
  }
  public void setOption(WheneverSqlError option) {
    this.option = option;
  }
  public List<String> getLstSqlBlock() {
    return lstSqlBlock;
  }
  public void setLstSqlBlock(List<String> lstSqlBlock) {
    this.lstSqlBlock = lstSqlBlock;
  }
  
}
