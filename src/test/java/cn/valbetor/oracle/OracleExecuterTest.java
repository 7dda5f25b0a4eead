/*
 * Runs OracleExecuter.main in a separate JVM for each scenario and checks its combined output, its
 * exit code and, through a direct JDBC connection built from UserConfigProp, the rows it leaves
 * behind. run and runSql share exitCode, which each call overwrites, so every assertion on it must
 * follow the call it belongs to. Scripts go into fresh files under the temporary folder rule,
 * which removes them after each test.
 */
package cn.valbetor.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Each job through OracleExecuter.main in a child JVM, with the shipped settings and the Oracle stand-in from stubs/.
public class OracleExecuterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Exit status of the most recent child process, written by run.
   */
  private int exitCode;

  /**
   * Arguments are passed in the order main expects: batch date first, then the path of the SQL
   * file.
   */
  private String runSql(String batch_date, String sql) throws Exception {
    File fSql = tmp.newFile();
    FileUtils.writeStringToFile(fSql, sql, "UTF-8");
    return run(batch_date, fSql.getPath());
  }

  /**
   * The child uses this JVM's java binary and classpath, so it loads the same drivers and
   * userconfig.properties as the test.
   */
  private String run(String... args) throws Exception {
    List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"), OracleExecuter.class.getName()));
    cmd.addAll(Arrays.asList(args));
    // Merging stderr into stdout lets the assertions see the [ERROR] lines.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // All output is read before waitFor, so a child that fills the pipe is not left blocked.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    exitCode = p.waitFor();
    return out;
  }

  private Connection connect() throws SQLException {
    // With ip H, port P and sid S this gives jdbc:oracle:thin:@//H:P/S.
    return DriverManager.getConnection("jdbc:oracle:thin:@//" + UserConfigProp.ip + ":" + UserConfigProp.port
        + "/" + UserConfigProp.sid, UserConfigProp.usr, UserConfigProp.pwd);
  }

  @Test
  public void runsSqlFileWithPlaceholders() throws Exception {
    try (Connection conn = connect()) {
      // The database persists between runs, so the table is dropped first to let the script's
      // create succeed again.
      conn.createStatement().execute("drop table if exists job_run");
    }
    // Batch date 20261210 should yield batch_yyyymm 202612; the commented-out values line checks
    // that comment lines inside a statement are ignored.
    String out = runSql("20261210", "create table job_run (d date, m varchar2(6), itl varchar2(30), iol varchar2(30));\n"
        + "insert into job_run\n"
        + "  -- values (1);\n"
        + "  values (to_date('${batch_date}', '${sql_date_format}'), '${batch_yyyymm}', '${itl_schema}', '${iol_schema}');\n");
    // Passing out as the message shows the child's log when the assertion fails.
    assertEquals(out, 0, exitCode);
    assertTrue(out, out.trim().endsWith("[INFO] Program finished."));
    try (Connection conn = connect()) {
      ResultSet rs = conn.createStatement().executeQuery("select to_char(d, 'yyyymmdd'), m, itl, iol from job_run");
      assertTrue(rs.next());
      assertEquals("20261210 202612 " + UserConfigProp.itl_schema + " " + UserConfigProp.iol_schema,
          rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
      // Exactly one row was inserted.
      assertFalse(rs.next());
    }
  }

  @Test
  public void batchDateNIsYesterday() throws Exception {
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DATE, -1);
    // Batch date N makes the program use yesterday's date, which it logs as batch_date=yyyyMMdd.
    String out = runSql("N", "select 1 from dual;\n");
    assertTrue(out, out.contains("batch_date=" + new SimpleDateFormat("yyyyMMdd").format(cal.getTime())));
    assertEquals(out, 0, exitCode);
  }

  @Test
  public void wheneverSqlerror() throws Exception {
    // Without a whenever directive the first failure ends the run with status 255, so statement 2
    // never starts.
    String out = runSql("20261210", "select * from no_such_table;\nselect 1 from dual;\n");
    assertEquals(out, 255, exitCode);
    assertFalse(out, out.contains("Execute SQL 2"));

    // continue none lets the failing statement 2 pass; after exit sql.sqlcode, the failing
    // statement 3 ends the run before statement 4.
    out = runSql("20261210", "whenever sqlerror continue none;\nselect * from no_such_table;\nselect 1 from dual;\n"
        + "whenever sqlerror exit sql.sqlcode;\nselect * from no_such_table;\nselect 2 from dual;\n");
    assertEquals(out, 255, exitCode);
    // (?s) lets . match newlines, so the pattern checks these log entries in order across the
    // whole output.
    assertTrue(out, out.matches("(?s).*Failed.*Execute SQL 2.*successfully.*Execute SQL 3.*Failed.*"));
    assertFalse(out, out.contains("Execute SQL 4"));
  }

  @Test
  public void badInput() throws Exception {
    String out = run("20261210");
    assertEquals(out, 255, exitCode);
    assertTrue(out, out.contains("[ERROR] Program need 2 arguments!!!"));

    // A seven-digit date is rejected before any SQL runs.
    out = runSql("2026121", "select 1 from dual;\n");
    assertEquals(out, 255, exitCode);
    assertTrue(out, out.contains("[ERROR] Arguments1(batch_date) format error!!!!"));

    out = run("20261210", new File(tmp.getRoot(), "missing.sql").getPath());
    assertEquals(out, 255, exitCode);
    assertTrue(out, out.contains("[ERROR] SQL file error:"));

    // the H2 file behind the stand-in is held by this connection, so the program's connection is refused
    try (Connection conn = connect()) {
      // The script runs while the test's connection is still open.
      out = runSql("20261210", "select 1 from dual;\n");
    }
    assertEquals(out, 255, exitCode);
    assertTrue(out, out.contains("[ERROR] Program interrupt!!!"));
  }
}
