/*
 * Drives MoonStrike under Robolectric through a first sign-in and dumps the result. MainActivity
 * is built with an empty database, so it starts OAuthActivity for a result. That activity is run
 * on the captured intent, its WebViewClient is handed the page that StandIn.authorize gives for
 * the user moon, and its result is passed back to MainActivity by hand, which then builds its
 * pages. Every pager page's title and items are printed, and the decor view is rendered into a
 * 480×800 PNG.
 */
package nu.welriza.moonstrike;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import nu.welriza.moonstrike.activity.OAuthActivity;
import standin.TwitterStandIn;
import twitter4j.Status;
import twitter4j.User;

/**
 * Starts MoonStrike under Robolectric against the stand-in, signs in as "moon" the way a user
 * would, prints the main screen and saves a picture of it as target/moonstrike.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The seed JSON is read whole as UTF-8; the returned handle is kept only so it can be
		// stopped at the end.
		TwitterStandIn standIn = StandIn.start(false,
				new String(Files.readAllBytes(Paths.get("launcher/seed.json")), StandardCharsets.UTF_8));
		// setup() runs create, start and resume, so onCreate has already asked for OAuthActivity
		// when get() returns.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();

		// The sign-in page: the stand-in's authorize page stands in for the browser
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		// The captured intent carries the consumer key extras MainActivity chose, so OAuthActivity
		// starts from exactly what the app asked for.
		OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, intent).setup().get();
		// The WebView is taken as the first child of the content frame, which relies on
		// OAuthActivity setting it directly as its content view.
		WebView web = (WebView) ((ViewGroup) oauth.findViewById(android.R.id.content)).getChildAt(0);
		// The page is loaded asynchronously, so the URL is read only once one has been loaded.
		StandIn.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		System.out.println("Sign-in page: " + shadowOf(web).getLastLoadedUrl());
		// No browser is driven; the WebViewClient is told that a page started at the URL
		// StandIn.authorize builds from the sign-in page and the user moon.
		shadowOf(web).getWebViewClient().onPageStarted(web, StandIn.authorize(shadowOf(web).getLastLoadedUrl(), "moon"), null);
		StandIn.waitFor(() -> oauth.isFinishing());
		// The two activities were built separately, so Robolectric routes no result between them;
		// receiveResult runs MainActivity.onActivityResult and, through it, start().
		shadowOf(main).receiveResult(intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
		// A fixed one-second pause lets work on other threads, such as icon loads, progress before
		// the pages are read.
		Thread.sleep(1000);
		StandIn.waitFor(() -> true);

		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// mPages is private in ListPagerAdapter, so it is read by name through StandIn.field.
		List<?> pages = (List<?>) StandIn.field(pager.getAdapter(), "mPages");
		for (int i = 0; i < pages.size(); i++) {
			System.out.println("== " + pager.getAdapter().getPageTitle(i));
			View page = (View) pages.get(i);
			// Pages that are ListViews are used as they are; any other page is taken to be a user
			// list page, fetched from UserListGroup at i - 3 because MainActivity adds three pages
			// before the user lists.
			ListAdapter adapter = (page instanceof ListView ? (ListView) page : UserListGroup.getList(i - 3)).getAdapter();
			for (int j = 0; j < adapter.getCount(); j++) {
				Object item = adapter.getItem(j);
				// Items that are neither statuses nor users, such as the friends list's footer
				// row, print nothing.
				if (item instanceof Status) {
					System.out.println("@" + ((Status) item).getUser().getScreenName() + ": " + ((Status) item).getText());
				} else if (item instanceof User) {
					System.out.println("@" + ((User) item).getScreenName() + " " + ((User) item).getName());
				}
			}
		}

		View root = main.getWindow().getDecorView();
		// Measuring and laying out at exactly 480×800 gives the decor view the same size as the
		// bitmap it is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Drawing yields real pixels because the class runs in NATIVE graphics mode.
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/moonstrike.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/moonstrike.png");
		standIn.stop();
		// destroy() reaches MainActivity.onDestroy, which shuts down the user stream opened in
		// start().
		controller.pause().stop().destroy();
	}
}
