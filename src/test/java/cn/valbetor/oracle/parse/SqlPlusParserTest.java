/*
 * Checks that SqlPlusParser.prepareSQL turns script lines into batches, one per whenever sqlerror
 * directive, each carrying its error mode, with placeholders filled from the batch date and
 * comment lines dropped.
 */
package cn.valbetor.oracle.parse;

import static org.junit.Assert.assertEquals;

import cn.valbetor.oracle.entity.OracleSqlBatch;
import cn.valbetor.oracle.entity.OracleSqlBatch.WheneverSqlError;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SqlPlusParserTest {

  @Test
  public void prepareSqlSplitsBatchesByWhenever() {
    // Upper case and doubled spaces in the directive check that it is matched case-insensitively
    // and with loose spacing.
    List<OracleSqlBatch> lstBatch = new SqlPlusParser("20261210").prepareSQL(Arrays.asList(
        "insert into a",
        "  values ('${batch_yyyymm}');",
        "  -- insert into skipped values (1);",
        "WHENEVER  SQLERROR  CONTINUE NONE;",
        "insert into b values (2);",
        "insert into c values (3);",
        "whenever sqlerror exit sql.sqlcode;",
        "insert into d values (4);",
        "BEGIN",
        "  insert into e values (5);",
        "END;",
        "/"));
    assertEquals(3, lstBatch.size());
    // Statements before any directive get the default EXIT_SUCCESS_COMMIT mode.
    assertEquals(WheneverSqlError.EXIT_SUCCESS_COMMIT, lstBatch.get(0).getOption());
    assertEquals(Arrays.asList("insert into a\n  values ('202612')"), lstBatch.get(0).getLstSqlBlock());
    assertEquals(WheneverSqlError.CONTINUE_NONE, lstBatch.get(1).getOption());
    assertEquals(Arrays.asList("insert into b values (2)", "insert into c values (3)"), lstBatch.get(1).getLstSqlBlock());
    assertEquals(WheneverSqlError.EXIT_SQLCODE_COMMIT, lstBatch.get(2).getOption());
    // Plain statements lose their closing semicolon, while the BEGIN…END block ended by / keeps
    // its inner semicolons and a trailing newline.
    assertEquals(Arrays.asList("insert into d values (4)", "BEGIN\n  insert into e values (5);\nEND;\n"),
        lstBatch.get(2).getLstSqlBlock());
  }
}
