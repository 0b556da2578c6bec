/*
 * Builds the MqttService for a lazy holder: invoke looks in the component's own scope if it is a
 * KoinScopeComponent, else in its Koin's root scope, with no qualifier or parameters.
 */
package com.renvivik.screachtv;

import app.messaging.MqttService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.component.KoinComponent;
import org.koin.core.component.KoinScopeComponent;
import org.koin.core.qualifier.Qualifier;

public final class ServiceResolver extends Lambda<Object> implements Function0<Object> {
    public final KoinComponent component;

    @Override
    public final Object invoke() {
        KoinComponent component = this.component;
        return (component instanceof KoinScopeComponent ? ((KoinScopeComponent) component).getScope() : component.getKoin().getScopeRegistry().getRootScope()).get(Reflection.getOrCreateKotlinClass(MqttService.class), null, null);
    }

    public ServiceResolver(KoinComponent component, Qualifier qualifier, Function0<?> parameters) {
        // Arity 0 marks a function of no arguments; qualifier and parameters are not stored.
        super(0);
        this.component = component;
    }
}
