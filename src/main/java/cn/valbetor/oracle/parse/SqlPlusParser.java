/*
 * Turns script lines into OracleSqlBatch objects. Lines gather until a terminator closes a
 * statement, and placeholders are then replaced with configured and batch-date values. Each
 * whenever sqlerror statement closes the current batch and sets the mode for the statements after
 * it, starting from EXIT_SUCCESS_COMMIT.
 */
package cn.valbetor.oracle.parse;

import cn.valbetor.oracle.UserConfigProp;
import cn.valbetor.oracle.entity.OracleSqlBatch;
import cn.valbetor.oracle.entity.OracleSqlBatch.WheneverSqlError;

import java.util.ArrayList;
import java.util.List;

public class SqlPlusParser {
  
  private String batch_date;
  private String batch_yyyymm;
  
  public SqlPlusParser(String batch_date){
    this.batch_date = batch_date;
    this.batch_yyyymm = batch_date.substring(0,6);
  }
  public List<OracleSqlBatch> prepareSQL(List<String> allLines) {
    
    List<OracleSqlBatch> lstResult = new ArrayList<>();
    
    //用于缓存块内每行sql
    StringBuffer sbSqlBlock = new StringBuffer();
    
    // 用于缓存块
    List<String> lstSqlBlock = new ArrayList<>();
    
    OracleSqlBatch.WheneverSqlError  prevOption = WheneverSqlError.EXIT_SUCCESS_COMMIT;
    
    for(int i=0;i<allLines.size();i++){
      String line = allLines.get(i);
      
      //忽略以--开头的单行注释
      if(line.trim().startsWith("--")){
        continue;
      }
      
      //如果以分号；结尾，把最后分号去掉，生成一条SQL，然后重新初始化sbSqlBlock。
      //PL/SQL块保留块内分号，以单独一行/结尾。
      boolean plsqlBlock = isPlsqlBlock(sbSqlBlock + line);
      if(plsqlBlock ? line.trim().equals("/") : line.trim().endsWith(";")){
        // For plain SQL the text from the last ; onward is dropped, so "select 1 from dual;"
        // becomes "select 1 from dual" with no newline added.
        String endLine = plsqlBlock ? "" : line.substring(0, line.lastIndexOf(";"));
        sbSqlBlock.append(endLine);
        //查找出现在动态参数，然后错换成动态值
        String sqlBlock = sbSqlBlock.toString();
        sqlBlock = sqlBlock.replace("${itl_schema}", UserConfigProp.itl_schema)
                           .replace("${iol_schema}", UserConfigProp.iol_schema)
                           .replace("${batch_date}", this.batch_date)
                           .replace("${batch_yyyymm}", this.batch_yyyymm)
                           .replace("${sql_date_format}", UserConfigProp.sql_date_format);
        
        // Lowercasing and collapsing whitespace lets multi-line or upper-case forms match the
        // fixed strings in parseWheneverStatement.
        String wheneverStr = sqlBlock.trim().toLowerCase().replaceAll("\\s+", " ");
        
        if(isWheneverStatment(wheneverStr)){
          WheneverSqlError currOption = parseWheneverStatement(wheneverStr);
          OracleSqlBatch obj = new OracleSqlBatch();
          // A whenever that is the first statement still adds a batch, with an empty list, under
          // the previous mode.
          obj.setLstSqlBlock(lstSqlBlock);
          obj.setOption(prevOption);
          lstResult.add(obj);
          // 将本次标志赋值给上一个变量  
          prevOption = currOption;
          //重新初始化缓存块
          lstSqlBlock = new ArrayList<>();
        }
        else{
          lstSqlBlock.add(sqlBlock);
        }
        
        sbSqlBlock = new StringBuffer();
      }
      else{
        sbSqlBlock.append(line).append("\n");
      }     
    }

    // Statements after the last whenever form the final batch, which is not added when it is
    // empty.
    if(lstSqlBlock.size()>0){
      OracleSqlBatch obj = new OracleSqlBatch();
      obj.setLstSqlBlock(lstSqlBlock);
      obj.setOption(prevOption);
      lstResult.add(obj);
    }
    
    
    return lstResult;
  }

  private WheneverSqlError parseWheneverStatement(String wheneverStr) {
    System.out.println("wheneverStr="+wheneverStr);
    if("whenever sqlerror continue none".equals(wheneverStr)){
      return WheneverSqlError.CONTINUE_NONE;
    }
    
    if("whenever sqlerror exit sql.sqlcode".equals(wheneverStr)){
      return WheneverSqlError.EXIT_SQLCODE_COMMIT;
    }
    
    // Any other whenever sqlerror form, such as one with different exit options, falls back to
    // EXIT_SUCCESS_COMMIT.
    return WheneverSqlError.EXIT_SUCCESS_COMMIT;
  }

  

  private boolean isWheneverStatment(String wheneverStr) {
    return wheneverStr.startsWith("whenever sqlerror");
  }

  private boolean isPlsqlBlock(String sql) {
    return sql.trim().toLowerCase().matches("(?s)(declare|begin|create\\s+(or\\s+replace\\s+)?(function|package|procedure|trigger|type))\\b.*");
  }
}
