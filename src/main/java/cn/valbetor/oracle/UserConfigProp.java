/*
 * Reads userconfig.properties from the classpath root once, when the class is first used, and
 * exposes each key as a public static string that callers such as the test's connect read
 * directly; a key absent from the file leaves its field null.
 */
package cn.valbetor.oracle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UserConfigProp {

  public static String ip;
  public static String port;
  public static String sid;
  public static String usr;
  public static String pwd;
  public static String itl_schema;
  public static String iol_schema;
  public static String sql_date_format;

  static {
    Properties prop = new Properties();
    try (InputStream in = UserConfigProp.class.getResourceAsStream("/userconfig.properties")) {
      prop.load(in);
    } catch (IOException e) {
      // An unreadable file makes class initialization fail, so every later use of this class fails
      // too.
      throw new ExceptionInInitializerError(e);
    }
    ip = prop.getProperty("ip");
    port = prop.getProperty("port");
    sid = prop.getProperty("sid");
    usr = prop.getProperty("usr");
    pwd = prop.getProperty("pwd");
    itl_schema = prop.getProperty("itl_schema");
    iol_schema = prop.getProperty("iol_schema");
    sql_date_format = prop.getProperty("sql_date_format");
  }
}
