package net.garrimex.stub;

/**
 * The health status (API.HEALTH_STATUS_PATH), read raw by HealthCheckPoller:
 * {"maintenance":0|1,"frequency":s,"text":{"en":"..."}}; GarriMexStubServer.setMaintenance
 * changes it.
 */
class HealthArea {
    static final String HEALTH = "/sdk/api/v1/health";

    HealthArea(GarriMexStubServer server) {
        server.register(HEALTH, call -> call.raw(200, "application/json; charset=utf-8", server.data().health()));
    }
}
