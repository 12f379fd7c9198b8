package ru.fendabex.KapukiKanuki.views;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import ru.fendabex.KapukiKanuki.AppTestBase;
import ru.fendabex.KapukiKanuki.model.PlayListWrapper;

public class SplashActivityTest extends AppTestBase {
    @Test
    public void loadsCatalogAndOpensMain() {
        Intent next = startSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, PlayListWrapper.getInstance().getPlayListPool().getPlayList().size());
    }
}
