/*
 * A Choice whose constructor applies the shared styling from ChartUtils.
 */
package unnamed;

import java.awt.Choice;

public class StyledChoice extends Choice {

  public StyledChoice() { 
    ChartUtils.styleComponent(this);
  }
}
