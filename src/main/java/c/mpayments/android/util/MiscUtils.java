package c.mpayments.android.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import c.mpayments.android.model.pricing.PriceEntry;
import c.mpayments.android.model.pricing.PriceTable;

public final class MiscUtils
{
  public static final String TAG = "Utils";
  
  public static int dpToPx(Context paramContext, float paramFloat)
  {
    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP; the cast truncates, so 1.5dp at density 2.0 gives
    // 3px.
    return (int)TypedValue.applyDimension(1, paramFloat, paramContext.getResources().getDisplayMetrics());
  }
  
  /**
   * Keeps digits and a leading plus only, so "+1 (555) 01-00" becomes "+155501 00" without the
   * space: "+15550100".
   */
  public static String extractDigits(String paramString)
  {
    String str = "";
    for (int i = 0; i < paramString.length(); i++)
    {
      String localString = paramString.substring(i, i + 1);
      // A plus is kept only at index 0; any later plus is dropped.
      if ((localString.equals("+")) && (i == 0)) {
        str = str + localString;
      } else if ("0123456789".indexOf(localString) > -1) {
        str = str + localString;
      }
    }
    return str;
  }
  
  public static int indexOfPrice(Double paramDouble, PriceTable paramPriceTable)
  {
    if (paramPriceTable == null) {
      return -1;
    }
    for (int i = 0; i < paramPriceTable.getEntries().size(); i++)
    {
      // Double.compare is exact, so 0.1+0.2 will not match an entry of 0.3.
      if (Double.compare(((PriceEntry)paramPriceTable.getEntries().get(i)).getAmount().doubleValue(), paramDouble.doubleValue()) == 0) {
        return i;
      }
    }
    return -1;
  }
  
  public static int indexOfPriceInList(Double paramDouble, PriceTable paramPriceTable)
  {
    if (paramPriceTable == null) {
      return -1;
    }
    for (int i = 0; i < paramPriceTable.getListEntries().size(); i++)
    {
      if (Double.compare(((PriceEntry)paramPriceTable.getListEntries().get(i)).getAmount().doubleValue(), paramDouble.doubleValue()) == 0) {
        return i;
      }
    }
    return -1;
  }
  
  public static boolean isValidPhoneNumber(String paramString)
  {
    // Digits after an optional plus, and length is 5 to 25 including the plus.
    return (paramString.matches("\\+?[0-9]*")) && (paramString.length() >= 5) && (paramString.length() <= 25);
  }
  
  public static boolean isWithinLengthLimit(String paramString)
  {
    return (paramString.length() > 0) && (paramString.length() <= 25);
  }
  
  /**
   * Rewrites to the device country's dialing prefix; for prefix "44", "0044 020 ..." or
   * "+44020..." both become "4420...".
   */
  public static String normalizePhoneNumber(String paramString)
  {
    String str1 = CountryCodes.getDialingPrefix(Integer.parseInt(DeviceLocale.getNumericCountryCode()));
    if (str1 == null) {
      // Returns null when the device country has no known prefix; callers must handle it.
      return null;
    }
    String str3 = paramString;
    if (paramString.startsWith("00")) {
      str3 = str3.substring(2);
    }
    String str4 = str3.replace("+", "");
    if (str4.startsWith(str1)) {
      str4 = str4.substring(str1.length());
    }
    // Only one leading trunk zero is removed, after the country prefix is stripped.
    if (str4.startsWith("0")) {
      str4 = str4.substring(1);
    }
    return str1 + str4;
  }
  
  public static boolean hasPermission(String paramString, Context paramContext)
  {
    // -1 is PackageManager.PERMISSION_DENIED, so any other result counts as granted.
    return paramContext.getPackageManager().checkPermission(paramString, paramContext.getPackageName()) != -1;
  }
  
  public static void setScrollbarLeft(View paramView)
  {
    // 1 is View.SCROLLBAR_POSITION_LEFT.
    int i = 1;
    try {
      // reflective call, the method is not present on every platform version
      paramView.getClass().getMethod("setVerticalScrollbarPosition", new Class[] { Integer.TYPE }).invoke(paramView, new Object[] { Integer.valueOf(i) });
    }
    catch (Exception localException)
    {
      Logger.logWithTag("Cannot display scroll bar on LEFT side.", TAG);
    }
  }
}
