// Stand-in for the Paper API (io.papermc.paper.dialog.DialogResponseView): the input values a
// player submitted with a dialog button.
package io.papermc.paper.dialog;

public interface DialogResponseView {
  String getText(String key);
}
