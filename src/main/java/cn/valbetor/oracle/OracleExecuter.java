/*
 * Entry point that runs a SQL*Plus-style script against Oracle over JDBC. It resolves the batch
 * date, reads the script as UTF-8 lines, and hands them to SqlPlusParser, which splits them into
 * batches grouped by whenever sqlerror settings. It then passes those batches to SqlPlusExecuter,
 * which holds one connection built from UserConfigProp settings. Any argument, file or connection
 * error ends the process with COMMON_ERR_CODE.
 */
package cn.valbetor.oracle;

import cn.valbetor.oracle.entity.OracleSqlBatch;
import cn.valbetor.oracle.execute.SqlPlusExecuter;
import cn.valbetor.oracle.parse.SqlPlusParser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class OracleExecuter {

  /**
   * Exit status used for every failure, both here and in SqlPlusExecuter.
   */
  public static final int COMMON_ERR_CODE = 255;
  
  public static void main(String[] args) {

    
    if (args.length < 2) {
      System.out.println("[ERROR] Program need 2 arguments!!!");
      System.exit(COMMON_ERR_CODE);
    }
    String batch_date = args[0];
    String file_path = args[1];
    String batch_yyyymm = "";
    // "N" means yesterday: the current date minus one day, formatted as yyyyMMdd.
    if("N".equals(batch_date)){
      SimpleDateFormat spf=new SimpleDateFormat("yyyyMMdd");
      Calendar cal=Calendar.getInstance();
      cal.add(Calendar.DATE,   -1);// 日期减1  
      batch_date =  spf.format(cal.getTime());
    }
    // Only the length is checked, not the characters. batch_yyyymm takes the first six characters,
    // the same way SqlPlusParser derives it.
    if (8==batch_date.length()) {
      batch_yyyymm = batch_date.substring(0,6);
      System.out.println("batch_date="+batch_date+",batch_yyyymm="+batch_yyyymm);
    }
    else {
      System.out.println("[ERROR] Arguments1(batch_date) format error!!!!");
      System.exit(COMMON_ERR_CODE);
    }

   
  
    
    File fSql = new File(file_path);
    List<String> lstSql = null;
    try {
      lstSql = FileUtils.readLines(fSql,"UTF-8");
    } catch (IOException e1) {
      System.out.println("[ERROR] SQL file error:"+file_path);
      e1.printStackTrace();
      System.exit(COMMON_ERR_CODE);
    }
    
    String url = "jdbc:oracle:thin:@//" + UserConfigProp.ip + ":" + UserConfigProp.port + "/" + UserConfigProp.sid;  
    System.out.println(url);
    
    //解析SQL，根据设置whenever标志，生成SQL Block列表
    SqlPlusParser aSqlPlusParser = new SqlPlusParser(batch_date);
    List<OracleSqlBatch> lstOracleSqlBatch = aSqlPlusParser.prepareSQL(lstSql);
    
    SqlPlusExecuter aSqlPlusExecuter =null;
    try{
      aSqlPlusExecuter = new SqlPlusExecuter(url,UserConfigProp.usr,UserConfigProp.pwd);
      aSqlPlusExecuter.runBatch(lstOracleSqlBatch);      
    }
    finally{  
      if(aSqlPlusExecuter !=null){
        aSqlPlusExecuter.Close(); 
      }
    }
    
    System.out.println("[INFO] Program finished." );
  }

}
