/*
 * Yields 1 when the stored string is null, otherwise 0.
 */
package expr;

class IsNullExpr extends Expr {
  String value;

  IsNullExpr(String val) {
    value=val;
  }
  public  ExprType  getType()  {
    return ExprType.DOUBLE;
  }
  public  double  value() {
    return (value==null) ? 1 : 0;
  }
}
