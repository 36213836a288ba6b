package com.prinonix.manifestparser;

import java.util.ArrayList;

/**
 * Content provider variable binders read from the manifest xml file.
 * Class has an arraylist of content provider binders
 */
public class VariableBinders extends Element {

  public ArrayList<ContentProviderBinder> contentBinderList = new ArrayList<VariableBinders.ContentProviderBinder>();

  VariableBinders() {
    super(Element.Type.VARIABLEBINDERS);
  }

  /**
   * Selects data from a content provider by URI
   */
  public static class ContentProviderBinder extends Element {

    private static final String binderName = "contentBinder_";
    private static int binderNameIndex = 1;

    public String countName;
    public String uri;
    public String dependency;
    public String uriFormat;
    public String uriParas;
    public String where;
    public String whereFormat;
    public String whereParas;
    public String columns;
    public String order;
    public String args;
    public ArrayList<Variable> varList = new ArrayList<Variable>();
    /**
     * This initializer runs before the constructor increments the counter, so the first binder is
     * contentBinder_1. The field hides the inherited Element name.
     */
    public String name = binderName + binderNameIndex;

    ContentProviderBinder() {
      super(Element.Type.CONTENTPROVIDERBINDER);
      binderNameIndex++;
    }

    /**
     * Restarts numbering at 1. The counter is static and shared by all binders.
     */
    public static void resetStaticVariables() {
      binderNameIndex = 1;
    }
  }

  /**
   * Variable bound to a column and row of the query result
   */
  public static class Variable extends Element {

    public String name;
    public String column;
    /**
     * The row index of the query result this variable reads.
     */
    public int row;
    public VariableType type;

    Variable() {
      super(Element.Type.VARIABLE);
    }
  }

  /**
   * The variable types
   */
  public enum VariableType {
    STRING, DOUBLE, FLOAT, INT, LONG
  }

}
