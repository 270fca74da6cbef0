/*
 * Forwards property change events to a weakly referenced object, so registering this wrapper does
 * not keep that object reachable.
 */
package hec.rpt.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

public class WeakPropertyChangeListener extends WeakReference implements
        PropertyChangeListener {

   public WeakPropertyChangeListener(Object object) {
      super(object);
   }

   @Override
   public void propertyChange(PropertyChangeEvent e) {
      // get() returns null once the referent is collected, and the instanceof test then drops the
      // event.
      Object obj = this.get();
      if (obj instanceof PropertyChangeListener) {
         ((PropertyChangeListener) obj).propertyChange(e);
      }

   }
}
