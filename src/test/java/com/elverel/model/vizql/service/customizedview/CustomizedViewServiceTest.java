package com.elverel.model.vizql.service.customizedview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.domain.content.customizedviews.CustomizedViewParams;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.user.IUser;
import com.elverel.model.vizql.service.command.IInternalCommandService;
import com.vallalor.core.config.AppConfigMapAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A saved visible customized view keeps the thumbnail written for it. */
class CustomizedViewServiceTest {

    static <T> T proxy(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (self, method, args) -> answers.get(method.getName())));
    }

    @Test
    void aSavedVisibleViewGetsItsThumbnail() throws Exception {
        List<CustomizedViewParams> saved = new ArrayList<>();
        CustomizedViewService service = new CustomizedViewService();
        service.m_app = new AppConfigMapAdapter(Collections.emptyMap());
        service.m_internalCommandService = proxy(IInternalCommandService.class,
            Map.of("ensureLayoutExists", "layout", "saveCustomizedView", "state"));
        service.m_customizedViewService = (ICustomizedViewDataService) Proxy.newProxyInstance(
            ICustomizedViewDataService.class.getClassLoader(), new Class<?>[] {ICustomizedViewDataService.class},
            (self, method, args) -> {
                if ("saveCustomizedView".equals(method.getName())) {
                    saved.add((CustomizedViewParams) args[0]);
                }
                return "saveCustomizedViewThumbnail".equals(method.getName()) ? "thumbnail-1" : null;
            });
        IView view = proxy(IView.class, Map.of("getId", 7, "getName", "Sheet1"));
        IUser user = proxy(IUser.class, Map.of("getId", 3, "getSiteId", 1));
        SaveCustomizedViewParams params = new SaveCustomizedViewParams("session", "Sheet1", "cookie", null);
        params.name = "Mine";
        Class<?> metricsType = Class.forName(CustomizedViewService.class.getName() + "$SaveCVPerformanceMetrics");
        Constructor<?> metrics = metricsType.getDeclaredConstructor(CustomizedViewService.class);
        metrics.setAccessible(true);
        Method save = CustomizedViewService.class.getDeclaredMethod("saveSingleCustomizedView",
            SaveCustomizedViewParams.class, IView.class, IView.class, IUser.class, String.class, metricsType);
        save.setAccessible(true);

        save.invoke(service, params, view, view, user, "Mine", metrics.newInstance(service));

        assertEquals("thumbnail-1", saved.get(0).getThumbnailId());
    }
}
