package com.huawei.hmsauto.intelligence.appmanager;

import android.content.Context;

import com.huawei.hmsauto.intelligence.appmanager.domain.DomainManager;

import ohos.aafwk.ability.Ability;

/**
 * Stand-in for the car's HMS Auto client API (the platform can't be had here): init succeeds and
 * getDomainManager hands out one shared DomainManager; the other members are compile-only.
 * 智能API入口程序
 *
 */
public class IntelligenceApiManager {
    private static final DomainManager DOMAIN_MANAGER = new DomainManager();

    /**
     * 构造方法
     */
    public IntelligenceApiManager() {
        // Construction always throws, so only the static methods form the usable surface.
        throw new RuntimeException("stub");
    }

    /**
     * 初始化方法
     *
     * @param context context
     * @return 0：初始化成功
     * 1：初始化失败
     * 101：domainService为null
     * 102：服务没有准备就绪
     * 103：获取domainService为null
     * 104：domainService没有注册或者在DTE作文件拷贝的过程中删除了domainService
     * 105：client为null
     * 106：应用的客户端sdk版本较低，无注册client
     */
    public static int init(Context context) {
        return 0;
    }

    /**
     * 获取MusicCardManager的唯一实例
     *
     * @return MusicCardManager
     */
    public static MusicCardManager getMusicCardManager() {
        // No instance is created or cached here; the call always throws.
        throw new RuntimeException("stub");
    }

    /**
     * 获取DomainManager的唯一实例
     *
     * @return DomainManager
     */
    public static DomainManager getDomainManager() {
        return DOMAIN_MANAGER;
    }

    /**
     * 获取MediaPlayerManager的唯一实例
     *
     * @return MediaPlayerManager
     */
    public static MediaPlayerManager getMediaPlayerManager() {
        throw new RuntimeException("stub");
    }

    /**
     * 初始化方法，使用Ability作为入参，和init(Context context)返回一致
     *
     * @param context Ability
     * @return Init结果（和init(Context context)返回一致）
     */
    public static int initAbility(Ability context) {
        // This throws the same RuntimeException as init(Context), so both entry points behave the
        // same for any Ability, including null.
        throw new RuntimeException("stub");
    }
}
