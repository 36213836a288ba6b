package expr;

/**
 * Any nonzero test value counts as true.
 */
class  ConditionalExpr  extends Expr { // Test ? consequent : alternative

    Expr test;
    Expr consequent;
    Expr alternative;
    ConditionalExpr(Expr a,  Expr b, Expr c) { test=a; consequent=b; alternative=c; }
    /**
     * Has no alternative, so getType reports the consequent's type, and a zero test gives 0 or "".
     */
    ConditionalExpr(Expr a,  Expr b) { test=a; consequent=b; }

    public ExprType  getType()  {
        if(alternative==null){
            return consequent.getType();

        }
        else return (consequent.getType() ==  alternative.getType()) ? consequent.getType()
            : ExprType.DOUBLE;  // Dynamically decided
    }
    public String  stringValue()  {
        return (test.value()!=0) ? consequent.stringValue()
            : (alternative==null) ? "" : alternative.stringValue();
    }
    public  double  value()  {
        return (test.value()!=0) ? consequent.value()
            : (alternative==null) ? 0 : alternative.value();
    }
  public  double  ifvalue()  {
    return (test.value()!=0) ? consequent.value() : Double.NaN;
  }
}
