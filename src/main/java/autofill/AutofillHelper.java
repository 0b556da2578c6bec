/*
 * Stateless wrappers over ViewStructure and AutofillValue calls, reached through the shared
 * instance field. Each method null-checks its object arguments with Kotlin's Intrinsics, which
 * throws before any platform call is made. It then forwards to the matching platform method and
 * returns that result unchanged.
 */
package autofill;

import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;

import kotlin.jvm.internal.Intrinsics;

public final class AutofillHelper {

  /**
   * The class keeps no per-call state, so every caller can share this one instance.
   */
  public static final AutofillHelper instance = new AutofillHelper();

  public AutofillId getAutofillId(ViewStructure structure) {
    Intrinsics.checkNotNullParameter(structure, "structure");
    return structure.getAutofillId();
  }

  public boolean isDateValue(AutofillValue value) {
    Intrinsics.checkNotNullParameter(value, "value");
    return value.isDate();
  }

  public boolean isListValue(AutofillValue value) {
    Intrinsics.checkNotNullParameter(value, "value");
    return value.isList();
  }

  public boolean isTextValue(AutofillValue value) {
    Intrinsics.checkNotNullParameter(value, "value");
    return value.isText();
  }

  public boolean isToggleValue(AutofillValue value) {
    Intrinsics.checkNotNullParameter(value, "value");
    return value.isToggle();
  }

  public void setAutofillHints(ViewStructure structure, String[] hints) {
    Intrinsics.checkNotNullParameter(structure, "structure");
    Intrinsics.checkNotNullParameter(hints, "hints");
    structure.setAutofillHints(hints);
  }

  public void setAutofillIdFor(ViewStructure structure, AutofillId parentId,
                               int virtualId) {
    Intrinsics.checkNotNullParameter(structure, "structure");
    // The null-check reports this argument under the name parent, so a failure message names
    // parent rather than parentId.
    Intrinsics.checkNotNullParameter(parentId, "parent");
    structure.setAutofillId(parentId, virtualId);
  }

  public void setAutofillType(ViewStructure structure, int type) {
    Intrinsics.checkNotNullParameter(structure, "structure");
    structure.setAutofillType(type);
  }

  public CharSequence getTextValue(AutofillValue value) {
    Intrinsics.checkNotNullParameter(value, "value");
    CharSequence textValue = value.getTextValue();
    // The platform result is checked again before return, so a null text yields an exception
    // naming value.textValue instead of a null reaching the caller.
    Intrinsics.checkNotNullExpressionValue(textValue, "value.textValue");
    return textValue;
  }
}
