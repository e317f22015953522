/*
 * Mutable description of a tab page, holding a title, a description, a target class, a sort order
 * and a sticky flag, all assigned through setters after construction.
 */
package app.tabs;

public final class FragmentSpec {

  /**
   * Stays 1 if never set; title, targetClass and description start as null and sticky starts as
   * false.
   */
  private int sortOrder = 1;
  private String title;
  private Class targetClass;
  private String description;
  private boolean sticky;

  public final int getSortOrder() {
    return this.sortOrder;
  }

  public final String getTitle() {
    return this.title;
  }

  public final Class getTargetClass() {
    return this.targetClass;
  }

  public final String getDescription() {
    return this.description;
  }

  public final boolean isSticky() {
    return this.sticky;
  }

  public final void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public final void setTitle(String title) {
    this.title = title;
  }

  public final void setTargetClass(Class targetClass) {
    this.targetClass = targetClass;
  }

  public final void setDescription(String description) {
    this.description = description;
  }

  public final void setSticky(boolean sticky) {
    this.sticky = sticky;
  }

}
