/*
 * Strategy type with an overridable no-op setHandler and an abstract execute; LOAD_FROM_SERVER's
 * execute does nothing and returns null.
 */
package ru.raltenor.base.services.handlers;

public abstract class HandlerLifeCycleStrategy {

    public void setHandler(ResponseHandler handler) {
    }

    public abstract Object execute();

    public static HandlerLifeCycleStrategy LOAD_FROM_SERVER = new HandlerLifeCycleStrategy() {

        @Override
        public Object execute() {
            return null;
        }
    };

}
