// Stand-in for the Oracle server, which cannot be had here: a JDBC driver for the
// jdbc:oracle:thin:@//HOST:PORT/SID URL that OracleExecuter builds. It hands the connection on to
// H2 in Oracle mode, a database file target/SID opened with the user and password given.
// It is on the test classpath only, never in the main jar.
package stubs.oracle;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleServerDriver implements Driver {

  private static final String PREFIX = "jdbc:oracle:thin:@//";

  static {
    try {
      DriverManager.registerDriver(new OracleServerDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    // Host and port are ignored here, unlike Oracle's driver. Only the text after the last slash
    // picks the database.
    String sid = url.substring(url.lastIndexOf('/') + 1);
    return DriverManager.getConnection("jdbc:h2:./target/" + sid + ";MODE=Oracle", info);
  }

  @Override
  public boolean acceptsURL(String url) {
    return url.startsWith(PREFIX);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion() {
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
