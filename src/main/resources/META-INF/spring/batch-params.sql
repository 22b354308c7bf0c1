-- where clauses and type lists are job parameters, longer than the 250 characters of the stock schema
ALTER TABLE BATCH_JOB_EXECUTION_PARAMS ALTER COLUMN STRING_VAL VARCHAR(100000);
