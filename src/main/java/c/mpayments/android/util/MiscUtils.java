/*
 * Static helpers for the payment flow: dp-to-pixel conversion, phone number cleanup, validation
 * and normalization, price lookup in a PriceTable, a permission check and a reflective scrollbar
 * setting.
 */
package c.mpayments.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.view.View;

import c.mpayments.android.model.pricing.PriceTable;

public final class MiscUtils
{
  /**
   * Log tag used when the scrollbar call fails.
   */
  public static final String TAG = "Utils";
  
  public static int dpToPx(Context context, float dp)
  {
    // The cast truncates, so 1.5dp at density 2.0 gives 3px.
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }
  
  /**
   * Keeps the digits 0-9 and a plus only at index 0, so "+1 (555) 0100" gives "+15550100" and
   * "1+2" gives "12"; a null text throws.
   */
  public static String extractDigits(String text)
  {
    String digits = "";
    for (int i = 0; i < text.length(); i++)
    {
      String character = text.substring(i, i + 1);
      if ((character.equals("+")) && (i == 0)) {
        digits = digits + character;
      } else if ("0123456789".indexOf(character) > -1) {
        digits = digits + character;
      }
    }
    return digits;
  }
  
  /**
   * Returns the first entry index whose amount equals amount under Double.compare, or -1 for a
   * null table or no match; equality is exact, so 0.1 + 0.2 will not match 0.3.
   */
  public static int indexOfPrice(Double amount, PriceTable priceTable)
  {
    if (priceTable == null) {
      return -1;
    }
    for (int i = 0; i < priceTable.getEntries().size(); i++)
    {
      if (Double.compare(priceTable.getEntries().get(i).getAmount(), amount) == 0) {
        return i;
      }
    }
    return -1;
  }
  
  public static int indexOfPriceInList(Double amount, PriceTable priceTable)
  {
    if (priceTable == null) {
      return -1;
    }
    for (int i = 0; i < priceTable.getListEntries().size(); i++)
    {
      if (Double.compare(priceTable.getListEntries().get(i).getAmount(), amount) == 0) {
        return i;
      }
    }
    return -1;
  }
  
  public static boolean isValidPhoneNumber(String phoneNumber)
  {
    // Digits after an optional plus, and length is 5 to 25 including the plus.
    return (phoneNumber.matches("\\+?[0-9]*")) && (phoneNumber.length() >= 5) && (phoneNumber.length() <= 25);
  }
  
  /**
   * True for 1 to 25 characters; an empty string fails.
   */
  public static boolean isWithinLengthLimit(String text)
  {
    return (text.length() > 0) && (text.length() <= 25);
  }
  
  /**
   * Uses the dialing prefix for the device's numeric country code and returns null if none is
   * known; parseInt throws on a non-numeric code. With prefix 44, both "00447700900123" and
   * "07700900123" become "447700900123": a leading 00, every plus, the prefix and then one leading
   * zero are stripped.
   */
  public static String normalizePhoneNumber(String phoneNumber)
  {
    String dialingPrefix = CountryCodes.getDialingPrefix(Integer.parseInt(DeviceLocale.getNumericCountryCode()));
    if (dialingPrefix == null) {
      return null;
    }
    String number = phoneNumber;
    if (phoneNumber.startsWith("00")) {
      number = number.substring(2);
    }
    String subscriberNumber = number.replace("+", "");
    if (subscriberNumber.startsWith(dialingPrefix)) {
      subscriberNumber = subscriberNumber.substring(dialingPrefix.length());
    }
    if (subscriberNumber.startsWith("0")) {
      subscriberNumber = subscriberNumber.substring(1);
    }
    return dialingPrefix + subscriberNumber;
  }
  
  public static boolean hasPermission(String permission, Context context)
  {
    // Any result other than PERMISSION_DENIED counts as granted.
    return context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_DENIED;
  }
  
  public static void setScrollbarLeft(View view)
  {
    // Any exception, including a missing method, only logs under TAG, and the view keeps its
    // scrollbar position.
    try {
      // reflective call, the method is not present on every platform version
      view.getClass().getMethod("setVerticalScrollbarPosition", int.class).invoke(view, View.SCROLLBAR_POSITION_LEFT);
    }
    catch (Exception e)
    {
      Logger.logWithTag("Cannot display scroll bar on LEFT side.", TAG);
    }
  }
}
