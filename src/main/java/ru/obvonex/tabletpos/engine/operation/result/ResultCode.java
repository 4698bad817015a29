package ru.obvonex.tabletpos.engine.operation.result;

/**
 * Код результата операции офлайн кассы.
 */
public enum ResultCode
{
	/** Без ошибок. */
	PE_RES_OK,

	/** Операция прервана потребителем. */
	PE_RES_TERMINATED,

	/** Операция отклонена, драйвер не инициализирован. */
	PE_ERR_DRV_NOT_INITIALIZED,

	/** Операция отклонена, ошибка драйвера. */
	PE_ERR_DRV_ERROR,

	/** Операция отклонена, ошибка кассы. */
	PE_ERR_ECR_ERROR,
	
	/** Ошибка кассы, требуется проверка статуса критической операции. */
	PE_ERR_ECR_ERROR_CHECK_CRITICAL_OPERATION,

	/** Операция отклонена, необходимо синхронизировать дату/время кассы. */
	PE_ERR_DATETIME_SYNC_REQUIRED,

	/** Операция отклонена, синхронизация даты/времени кассы нарушает фискальные требования. */
	PE_ERR_DATETIME_SYNC_NOT_ALLOWED
}
