/*
 * Dagger module that hands every helper listed in injects one NetworkManagerInterface, taken from
 * NetworkManager.getInstance(). Because the provider is @Singleton, the object graph calls it at
 * most once and reuses the result for every later injection. library = true lets the module pass
 * validation even when no listed class asks for this binding.
 */
package com.dralatix.core.networking;

import com.dralatix.conference.gallery.service.GalleryNetworkHelperImpl;
import com.dralatix.conference.leadgeneration.service.LeadGenerationNetworkHelperImpl;
import com.dralatix.conference.likeminded.service.LikeMindedNetworkHelperImpl;
import com.dralatix.conference.myschedule.service.MyScheduleNetworkHelperImpl;
import com.dralatix.conference.polls.service.PollsNetworkHelperImpl;
import com.dralatix.conference.quickmeetings.service.QuickMeetingsNetworkHelperImpl;
import com.dralatix.conference.sessionqa.service.SessionQANetworkHelperImpl;
import com.dralatix.conference.speakouts.service.SpeakOutsNetworkHelperImpl;
import com.dralatix.conference.surveys.service.SurveysNetworkHelperImpl;
import com.dralatix.conference.gamification.service.GamificationNetworkHelperImpl;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger module of the application object graph: gives the network helpers their {@link NetworkManagerInterface}
 * (the components call {@code getAppObjectGraph().inject(helper)}).
 */
@Module(
        injects = {
                MyScheduleNetworkHelperImpl.class,
                QuickMeetingsNetworkHelperImpl.class,
                LeadGenerationNetworkHelperImpl.class,
                LikeMindedNetworkHelperImpl.class,
                GalleryNetworkHelperImpl.class,
                SpeakOutsNetworkHelperImpl.class,
                SessionQANetworkHelperImpl.class,
                SurveysNetworkHelperImpl.class,
                PollsNetworkHelperImpl.class,
                GamificationNetworkHelperImpl.class
        },
        library = true
)
public class NetworkModule {

    // The @Singleton scope makes all listed helpers share one manager per object graph, rather
    // than the provider being called for each injection.
    @Provides
    @Singleton
    NetworkManagerInterface provideNetworkManager() {
        return NetworkManager.getInstance();
    }
}
