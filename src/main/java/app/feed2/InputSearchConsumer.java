package app.feed2;

import com.telvodor.android.model.network.InputSearchResponse;

/**
 * Consumer-обработчик API-ответов для поиска контента (InputSearchResponse).
 * Получает ответ от сервера и сохраняет результаты в БД.
 * Также планирует повторную попытку с увеличенным номером.
 */
public final class InputSearchConsumer implements ye.b_2, e5.a_2.a_3 {

    public final int totalNeeded;
    public final Object target;
    public final Object argument;

    public InputSearchConsumer(int totalNeeded, FeedFragmentRepository.FeedCallback listener, String feedType) {
        this.totalNeeded = totalNeeded;
        this.target = listener;
        this.argument = feedType;
    }

    public InputSearchConsumer(c5.d_2 backend, y4.i_2 networkAction, int totalNeeded) {
        this.target = backend;
        this.argument = networkAction;
        this.totalNeeded = totalNeeded;
    }

    /**
     * Works only on an instance built with the listener and feed type constructor; otherwise the
     * casts throw ClassCastException.
     */
    @Override
    public void d(Object o) {
        // Обработка результатов поиска
        FeedFragmentRepository.FeedCallback listener = (FeedFragmentRepository.FeedCallback) target;
        String feedType = (String) argument;
        ge.p_2 response = (ge.p_2) o;
        FeedFragmentRepository repository = FeedFragmentRepository.INSTANCE;
        repository.saveInputSearchResults((InputSearchResponse[]) response.b, totalNeeded);
        listener.onResult(repository.hasMoreForType((InputSearchResponse[]) response.b, feedType));
    }

    /**
     * Works only on an instance built with the backend constructor. It passes totalNeeded plus
     * one, so 2 becomes 3.
     */
    @Override
    public Object g() {
        c5.d_2 backend = (c5.d_2) target;
        y4.i_2 networkAction = (y4.i_2) argument;
        backend.d.a(networkAction, totalNeeded + 1);
        return null;
    }
}
