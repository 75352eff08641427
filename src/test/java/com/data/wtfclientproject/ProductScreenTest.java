/*
 * Checks what the product screen shows for a code typed on the main screen, reading operators
 * written straight into the database. The network is off in every test but one, which sends an
 * answer through the test server. The tests cover how a typed code is normalised, the animal
 * icons, the list of operations, the certification sections and the screens their logos open, the
 * audit lines, an unknown code's way back to the main screen with an error, and the location sent
 * with an answer.
 */
package com.data.wtfclientproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.wtfclientproject.fragment.AlertDialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProductScreenTest extends AppTestSupport
{
	private MainActivity startOffline()
	{
		// The network is cut before the start, so MainActivity already sees no connection as it
		// starts.
		goOffline();
		return startMain();
	}

	@Test
	public void typedCodeShowsThatOperator()
	{
		MainActivity main = startOffline();
		// Eight flags are on: three give icons, three are operations and two belong to the
		// certification section; every other flag stays "0".
		insertOperator("AB123", "poultry", "porcine", "eggs", "cuttingPlant", "coldStore", "slaughterHouse", "logoPresent", "freedomFood");
		ContentValues audit = new ContentValues();
		audit.put("_id", "AB123");
		audit.put("audit_date", "12/03/2026");
		audit.put("outcome", "Not Relevant");
		database().insert("AUDIT_CSV", null, audit);

		// The typed " ab 12-3 " is matched as AB123, with spaces and the hyphen dropped and
		// letters in upper case, as the identification field shows.
		RetrieveInfoActivity screen = lookUp(main, " ab 12-3 ");
		assertEquals("AB123", text(screen, R.id.PI_Identification));
		assertEquals("Operator AB123", text(screen, R.id.PI_OperatorName));
		assertEquals("Exeter", text(screen, R.id.PI_Location));
		assertEquals("UK", text(screen, R.id.PI_country));
		// Eggs shows with the poultry icon, so the three animal flags fill the first three slots
		// as poultry, porcine, poultry and the other eight slots stay empty.
		assertIcons(screen, R.drawable.ic_poultry, R.drawable.ic_porcine, R.drawable.ic_poultry);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.PI_MeatType).getVisibility());
		// Operations appear in the order of FLAGS under their display names, joined by ", ".
		assertEquals("Cutting Plant, Cold Store, Slaughterhouse", text(screen, R.id.PI_OPNTxt1));
		assertShown(screen, R.id.PI_AditionalInformationTextBg, R.id.PI_AditionalInformationTextFreedomFoodBg);
		assertHidden(screen, R.id.food_msc_layout, R.id.food_halal_layout);
		assertEquals("12/03/2026", text(screen, R.id.PI_AuditDate));
		// An audit outcome of "Not Relevant" is shown as "Unaudited".
		assertEquals("Unaudited", text(screen, R.id.PI_AnimalWelfareTxt));
		assertShown(screen, R.id.PI_AuditSammary, R.id.PI_TL3, R.id.ProductInfoWebView);
		assertEquals("26-Apr-16", text(screen, R.id.DateAndTime));
	}

	@Test
	public void unknownCodeBringsBackTheMainScreenWithTheError()
	{
		MainActivity main = startOffline();
		RetrieveInfoActivity screen = lookUp(main, "ZZ999");
		// An unknown code finishes the product screen at once; Robolectric does not deliver its
		// result, so the test passes the result code back to MainActivity by hand.
		assertTrue(screen.isFinishing());
		shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
		DialogFragment error = dialog(main, AlertDialogFragment.class.getName());
		// The result makes the main screen show the error dialog, tagged with
		// AlertDialogFragment's class name, and clear the code field.
		assertEquals(main.getString(R.string.error_text), MainScreenTest.text(error.getDialog(), R.id.message));
		assertEquals("", text(main, R.id.enterCode));
	}

	@Test
	public void answerCarriesTheDevicesLocation() throws Exception
	{
		// Every request gets the same success body; its timestamp equals the one the app sends at
		// start in ServerExchangeTest, so no update dialog is expected.
		startServer((page, query) -> "{\"message\":\"success\",\"timestamp\":\"1461675388\"}");
		MainActivity main = startMain();
		insertOperator("AB123");
		// The permission comes first: without it CurrentLocation catches a SecurityException,
		// hands on no fix, and the answer carries "location not found", as ServerExchangeTest
		// shows.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.12);
		// A current time makes this fix the newest, and CurrentLocation keeps the newest
		// last-known fix across the enabled providers.
		fix.setTime(System.currentTimeMillis());
		shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(fix);

		lookUp(main, "AB123").findViewById(R.id.yesBought).performClick();
		// Waits for the createcsv.php upload; its location is latitude and longitude joined by a
		// comma, here 51.5 and -0.12.
		await(() -> requests.stream().anyMatch(r -> r.get("page").equals("createcsv.php")));
		assertEquals("51.5,-0.12", requests.get(requests.size() - 1).get("location"));
	}

	@Test
	public void certificationLogosOpenTheirInformationScreens()
	{
		MainActivity main = startOffline();
		insertOperator("PK550", "logoPresent", "freedomFood", "msc", "halal");
		RetrieveInfoActivity screen = lookUp(main, "PK550");
		// Child 1 of each certification row is its label.
		assertEquals("MSC", ((TextView) ((ViewGroup) screen.findViewById(R.id.food_msc_layout)).getChildAt(1)).getText().toString());
		assertEquals("Halal", ((TextView) ((ViewGroup) screen.findViewById(R.id.food_halal_layout)).getChildAt(1)).getText().toString());
		int[] logos = { R.id.productInfoFoodStandardImg, R.id.productInfoFoodFreedomImg, R.id.logo_msc, R.id.logo_halal };
		for (int logo : logos)
		{
			screen.findViewById(logo).performClick();
			// Of the four logos, only the second opens the freedom food screen; the other three
			// open the additional provenance screen with its one page.
			if (logo == R.id.productInfoFoodFreedomImg)
			{
				MainScreenTest.assertPageAndBack(FreedomFoodInformationActivity.class, shadowOf(screen).getNextStartedActivity(),
						R.id.freedomFoodInfoWebView, R.id.additionalInfoBack, "freedom_food.html");
			}
			else
			{
				MainScreenTest.assertPageAndBack(AdditonalProvenanceInfoActivity.class, shadowOf(screen).getNextStartedActivity(),
						R.id.additionalInfoWebView, R.id.additionalInfoBack, "addtional_info.html");
			}
		}
	}

	@Test
	public void unknownIsListedOnlyWithoutOtherOperationsAndNullProcessingCountsAsUnset()
	{
		MainActivity main = startOffline();
		// UN001 has processing NULL and shows only "Unknown", so NULL counts as not set; UN002 and
		// UN004 show only their one operation, and UN003 shows "Unknown" after cutting plant and
		// auction hall.
		insertOperator("UN001", "unknown", "processing=null");
		insertOperator("UN002", "unknown", "coldStore");
		insertOperator("UN003", "unknown", "cuttingPlant", "auction_hall");
		insertOperator("UN004", "unknown", "processing");
		assertEquals("Unknown", text(lookUp(main, "UN001"), R.id.PI_OPNTxt1));
		assertEquals("Cold Store", text(lookUp(main, "UN002"), R.id.PI_OPNTxt1));
		assertEquals("Cutting Plant, Auction Hall, Unknown", text(lookUp(main, "UN003"), R.id.PI_OPNTxt1));
		assertEquals("Processing", text(lookUp(main, "UN004"), R.id.PI_OPNTxt1));
	}

	@Test
	public void additionalInformationHiddenOnlyWhenAllFourFlagsAreUnset()
	{
		MainActivity main = startOffline();
		// NO001 has every flag "0"; NO002 differs only by a NULL logoPresent, which is enough to
		// show the section and its text background while the three certification rows stay hidden.
		insertOperator("NO001");
		insertOperator("NO002", "logoPresent=null");
		RetrieveInfoActivity none = lookUp(main, "NO001");
		assertHidden(none, R.id.PI_AditionalInformationBg, R.id.PI_MeatType, R.id.PI_AuditSammary, R.id.PI_TL3, R.id.ProductInfoWebView);
		// No expected icons, so all eleven slots must be empty.
		assertIcons(none);
		assertEquals("", text(none, R.id.PI_OPNTxt1));
		RetrieveInfoActivity unknownLogo = lookUp(main, "NO002");
		assertShown(unknownLogo, R.id.PI_AditionalInformationBg, R.id.PI_AditionalInformationTextBg);
		assertHidden(unknownLogo, R.id.PI_AditionalInformationTextFreedomFoodBg, R.id.food_msc_layout, R.id.food_halal_layout);
	}

	private void assertIcons(Activity screen, int... icons)
	{
		// The eleven icon slots in screen order; a slot past the expected icons must have no
		// drawable at all.
		int[] images = { R.id.PI_Img1, R.id.PI_Img2, R.id.PI_Img3, R.id.PI_Img4, R.id.PI_Img5, R.id.PI_Img6, R.id.PI_Img7, R.id.PI_Img8,
				R.id.PI_Img9, R.id.PI_Img10, R.id.PI_Img11 };
		for (int i = 0; i < images.length; i++)
		{
			ImageView image = (ImageView) screen.findViewById(images[i]);
			if (i < icons.length)
			{
				// Compared by constant state, as in MainScreenTest, since each getDrawable call
				// returns a new object.
				assertEquals(context.getDrawable(icons[i]).getConstantState(), image.getDrawable().getConstantState());
			}
			else
			{
				assertNull(image.getDrawable());
			}
		}
	}

	private static void assertShown(Activity screen, int... views)
	{
		for (int view : views)
		{
			assertEquals(View.VISIBLE, screen.findViewById(view).getVisibility());
		}
	}

	private static void assertHidden(Activity screen, int... views)
	{
		for (int view : views)
		{
			// GONE, not INVISIBLE, counts as hidden, so a view that still takes up space fails
			// this check.
			assertEquals(View.GONE, screen.findViewById(view).getVisibility());
		}
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
