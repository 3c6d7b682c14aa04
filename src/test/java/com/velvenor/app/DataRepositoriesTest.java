/*
 * Checks that the Live TV and series repositories turn the local ProviderServer's answers into
 * Room rows and LiveData. Each test gets its view model the way a screen does, from a Hilt
 * activity's ViewModelProvider after storing the demo login. Live TV must store 12 channels in 3
 * categories, with the fields of channel number 5 and a 144-entry guide for channel "101". Series
 * info for "2201" must report two seasons and store six episodes, whose distinct seasons are 1 and
 * 2.
 */
package com.velvenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import com.velvenor.app.data.model.Resource;
import com.velvenor.app.data.model.guide.Epg;
import com.velvenor.app.data.model.guide.EpgListing;
import com.velvenor.app.data.model.live.ChannelModel;
import com.velvenor.app.data.model.series.EpisodeModel;
import com.velvenor.app.data.model.series.seriesInfo.SeriesInfo;
import com.velvenor.app.data.storage.local.db.AppDao;
import com.velvenor.app.ui.auth.userPass.AuthActivity;
import com.velvenor.app.ui.newLive.LiveViewModel;
import com.velvenor.app.ui.series.SeriesViewModel;
import com.velvenor.app.utils.UiStates;
import com.velvenor.stub.ProviderServer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The repositories behind Live TV and series: server answers parsed and stored in Room, as the screens ask. */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoriesTest {

    private ProviderServer server;

    @Before
    public void setUp() {
        // A fresh server for each test, stopped in tearDown.
        server = ProviderServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A view model from Hilt's factory, as a screen gets it; the login is stored after the host started. */
    private <T extends ViewModel> T viewModel(Class<T> type) {
        AuthActivity host = Robolectric.buildActivity(AuthActivity.class).setup().get();
        TestSupport.loginAsDemo(server);
        return new ViewModelProvider(host).get(type);
    }

    private static <T> LiveData<T> observe(LiveData<T> data) {
        // An empty observer keeps the LiveData active. Room-backed LiveData only fills its value
        // while observed, so without it getValue would stay null.
        data.observeForever(value -> { });
        return data;
    }

    @Test
    public void liveCategoriesChannelsAndGuideAreParsedAndStored() throws Exception {
        LiveViewModel vm = viewModel(LiveViewModel.class);
        AppDao dao = vm.getDb();
        // Channels arrive after the view model is created, so the count is awaited rather than
        // read once.
        assertTrue(TestSupport.until(() -> dao.getAllChannelsForChannelNumberSearch().size() == 12));
        assertEquals("Sports", dao.getLiveCategoryById("2").getCategoryName());
        assertEquals(3, TestSupport.until(observe(dao.getAllCategories())::getValue).size());
        // Channel number 5 must map to stream 201 in category "2".
        ChannelModel channel = dao.getChannelsForChannelNumberSearch(5);
        assertEquals(201, channel.getStreamId());
        assertEquals("Sport Arena", channel.getName());
        assertEquals("2", channel.getCategoryId());
        assertEquals(1, channel.getTvArchive());
        // Icon paths are expected to resolve against the server's URL.
        assertEquals(server.getUrl() + "/images/201.png", channel.getStreamIcon());

        vm.getChannelInfo("101");
        LiveData<Resource<Epg>> info = observe(vm.getChannelInfoLiveData());
        Resource<Epg> guide = TestSupport.until(() ->
                info.getValue() == null || info.getValue().status == Resource.Status.LOADING ? null : info.getValue());
        assertEquals(Resource.Status.SUCCESS, guide.status);
        List<EpgListing> listings = guide.data.getEpgListings();
        // 3 * 48 = 144 listings are expected.
        assertEquals(3 * 48, listings.size());
        EpgListing first = listings.get(0);
        assertEquals("Morning Headlines", first.getTitle());
        // The first listing starts at the local midnight of yesterday, written as epoch seconds.
        long midnight = LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(String.valueOf(midnight), first.getStartTimestamp(0));
        // The expected stop value is that midnight plus 5400 seconds.
        assertEquals(String.valueOf(midnight + 1800 + 3600), first.getStopTimestamp(1));
        assertEquals(1, first.getHasArchive());
    }

    @Test
    public void seriesInfoIsParsedAndItsEpisodesStoredBySeason() throws Exception {
        SeriesViewModel vm = viewModel(SeriesViewModel.class);
        // loadSeriesInfo reads seriesId when it is called, so the id must be set first.
        vm.setSeriesId("2201");
        vm.loadSeriesInfo();
        // Loading is published first; only a Success value ends the wait.
        UiStates state = TestSupport.until(() -> vm.getUiState().getValue() instanceof UiStates.Success
                ? vm.getUiState().getValue() : null);
        SeriesInfo info = (SeriesInfo) ((UiStates.Success<?>) state).getData();
        assertEquals("Orbit Station", info.getInfo().getName());
        assertEquals(2, info.getSeasons().size());

        // The trigger is set before observing. switchMap then queries the stored episodes of 2201
        // as soon as it becomes active.
        vm.getAllEpisodesTrigger().setValue("2201");
        LiveData<List<EpisodeModel>> stored = observe(vm.getAllEpisodesList());
        List<EpisodeModel> episodes = TestSupport.until(() ->
                stored.getValue() != null && stored.getValue().size() == 6 ? stored.getValue() : null);
        // The last of the six is season 2, episode 3, as the checks below require.
        EpisodeModel last = episodes.get(5);
        assertEquals(220123, last.getId());
        assertEquals(2201, last.getSeriesId());
        assertEquals(2, last.getSeason());
        assertEquals(3, last.getEpisodeNum());
        assertEquals("Orbit Station S2E3", last.getTitle());
        assertEquals("mp4", last.getContainerExtension());
        vm.getSeasonsTrigger().setValue("2201");
        // The seasons list must be the distinct season numbers of the stored episodes, in order.
        assertEquals(List.of(1, 2), TestSupport.until(observe(vm.getSeasonList())::getValue));
    }
}
