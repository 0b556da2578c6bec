package com.renvivik.screachtv;

import app.messaging.MqttService;

import n9.b_2;

import q7.a_2;

import r7.i_2;
import r7.n_2;

public final class ServiceResolver extends i_2 implements a_2 {
    public final n9.a_2 component;

    @Override
    public final Object d() {
        n9.a_2 component = this.component;
        // MqttService is looked up by class alone, with no qualifier and no parameters.
        return (component instanceof b_2 ? ((b_2) component).a() : component.b().a.d).b(n_2.a(MqttService.class), null, null);
    }

    /**
     * The qualifier and parameters arguments are ignored.
     */
    public ServiceResolver(n9.a_2 component, v9.a_2 qualifier, a_2 parameters) {
        super(0);
        this.component = component;
    }
}
