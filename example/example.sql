-- Example batch: keeps one row for the batch date in batch_example.
whenever sqlerror continue none;
drop table batch_example;
whenever sqlerror exit sql.sqlcode;
create table batch_example (batch_date date, batch_yyyymm varchar2(6), itl_schema varchar2(30), iol_schema varchar2(30));
insert into batch_example
  values (to_date('${batch_date}', '${sql_date_format}'), '${batch_yyyymm}', '${itl_schema}', '${iol_schema}');
