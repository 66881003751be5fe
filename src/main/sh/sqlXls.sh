#!/bin/sh
# Run by ExportExcelUtil from the sqlXls.path folder:
#   sqlXls.sh host database user password script.sh
# runs the generated script.sh, which reads host, database, user and password as $1..$4.
sh "$5" "$1" "$2" "$3" "$4"
