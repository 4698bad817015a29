package ru.obvonex.tabletpos.engine.operation.result;

/**
 * State of the register: mode, receipt state and the numbers of the last receipt and document.
 */
public class DeviceInfo extends ZReportResult {
}
