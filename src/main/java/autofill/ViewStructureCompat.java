/*
 * Stateless forwarding helpers for building a ViewStructure tree; each method null-checks the
 * structure, then calls the platform method. Child slots reserved with addChild are filled one at
 * a time through newChild, and each child then gets its id entry and dimensions.
 */
package autofill;

import android.view.ViewStructure;

import kotlin.jvm.internal.Intrinsics;

public final class ViewStructureCompat {

  public static final ViewStructureCompat instance = new ViewStructureCompat();

  public int addChild(ViewStructure structure, int childCount) {
    Intrinsics.checkNotNullParameter(structure, "structure");
    // Returns the index of the first newly added child, which is the index newChild expects for
    // that slot.
    return structure.addChildCount(childCount);
  }

  public ViewStructure newChild(ViewStructure structure, int index) {
    Intrinsics.checkNotNullParameter(structure, "structure");
    return structure.newChild(index);
  }

  public void setDimensions(ViewStructure structure, int left, int top, int scrollX,
                            int scrollY, int width, int height) {
    Intrinsics.checkNotNullParameter(structure, "structure");
    structure.setDimens(left, top, scrollX, scrollY, width, height);
  }

  public void setIdEntry(ViewStructure structure, int id, String packageName,
                         String typeName, String entryName) {
    Intrinsics.checkNotNullParameter(structure, "structure");
    structure.setId(id, packageName, typeName, entryName);
  }
}
