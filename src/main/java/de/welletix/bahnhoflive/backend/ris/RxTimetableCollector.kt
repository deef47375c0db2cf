/*
 * Builds a station timetable by loading hourly timetable data and change data for every station id
 * through remote requests, then merging both into one Timetable. Hour batches start one hour
 * before the current hour. Three batches are requested at once, and each further batch waits for a
 * nextHourTrigger emission. scan accumulates the results of all batches. A new refresh, station-id
 * list or current hour restarts loading through switchMap, and both public streams combine the
 * latest results of the two loaders.
 */
package de.welletix.bahnhoflive.backend.ris

import de.welletix.bahnhoflive.backend.RestHelper
import de.welletix.bahnhoflive.backend.ris.model.TrainInfo
import de.welletix.bahnhoflive.repository.timetable.Timetable
import de.welletix.bahnhoflive.repository.timetable.TimetableChanges
import de.welletix.bahnhoflive.repository.timetable.TimetableCollector
import de.welletix.bahnhoflive.repository.timetable.TimetableHour
import de.welletix.bahnhoflive.stream.rx.ErrorCountWrapper
import de.welletix.bahnhoflive.stream.rx.collectAndCountErrors
import de.welletix.bahnhoflive.stream.rx.rxQueue
import de.welletix.bahnhoflive.stream.rx.unwrapItems
import de.welletix.bahnhoflive.stream.rx.wrapErrors
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RxTimetableCollector(private val restHelper: RestHelper) : TimetableCollector() {

    /**
     * Hour offsets -1 through 12 (14 values) are zipped with ticks, so three immediate ticks
     * release offsets -1, 0 and 1, and each nextHourTrigger emission releases one more offset;
     * once offset 12 is used, later triggers request nothing.
     */
    private val initialsRemote: Observable<ErrorCountWrapper<MutableList<TimetableHour>>> =
        refreshObservable
            .switchMap {
                // The nested switchMap drops any in-flight load as soon as the station ids or the
                // current hour change, so results never mix two inputs.
                evaIdsInput.switchMap { evaIds ->
                    currentHourInput.switchMap { currentHour ->
                        Observable.range(-1, 14)
                            .zipWith(
                                Observable.just(true)
                                    .repeat(3L)
                                    .concatWith(nextHourTrigger),
                                BiFunction<Int, Boolean, Int> { hourIncrement, _ ->
                                    hourIncrement
                                }
                            )
                            .flatMap { hourIncrement ->
                                Observable.fromIterable(evaIds)
                                    .flatMapMaybe { evaId ->
                                        val rxQueue = restHelper.rxQueue<TimetableHour> {
                                            // The requested hour is currentHour plus the offset in
                                            // milliseconds; offset 2 adds 7,200,000 ms.
                                            RISTimetableRequest(
                                                evaId,
                                                currentHour + TimeUnit.HOURS.toMillis(hourIncrement.toLong()),
                                                it
                                            )
                                        }

                                        // Wrapping turns each request result into an item that
                                        // collectAndCountErrors can fold into one list with a
                                        // failure count per hour batch.
                                        rxQueue.wrapErrors()
                                    }
                                    .collectAndCountErrors(mutableListOf()) { list, item -> list.add(item) }
                                    .toObservable()
                            }
                            .scan { accumulated, next ->
                                accumulated.item?.also { first ->
                                    next.item?.also { items ->
                                        first.addAll(items)
                                    }
                                }

                                // Error counts add up across batches, so 1 earlier failure plus 2
                                // in the newest batch gives 3.
                                ErrorCountWrapper(
                                    accumulated.item ?: mutableListOf(),
                                    accumulated.errorCount + next.errorCount
                                )
                            }
                            .skip(1)
                            .skip(1)

                    }
                }
            }

    /**
     * Sends one changes request per station id and gathers the results into one list with a
     * failure count, reloading on each refresh or new station-id list.
     */
    private val changesRemote: Observable<ErrorCountWrapper<MutableList<TimetableChanges>>> =
        refreshObservable
            .switchMap { evaIdsInput.switchMapSingle { evaIds ->
                Observable
                    .fromIterable(evaIds)
                    .flatMap { evaId ->
                        restHelper.rxQueue<TimetableChanges> { RISChangesRequest(evaId, true, it) }
                            .wrapErrors()
                            .toObservable()
                    }
                    .collectAndCountErrors(mutableListOf()) { list, item -> list.add(item) }
            }}

    /**
     * Shared by all subscribers; it connects on the first subscription, and a later subscriber
     * gets the latest timetable at once.
     */
    override val mergedTrainInfosObservable: Observable<Timetable> = Observable.combineLatest(
        initialsRemote.unwrapItems(),
        changesRemote.unwrapItems(),
        BiFunction<MutableList<TimetableHour>, MutableList<TimetableChanges>, Timetable> { initials, changes ->
            val mergedTrainInfos = initials.flatMap { it.trainInfos }.groupBy { it.id }.mapValues {
                // groupBy never yields an empty group, so reduce always has an element; entries
                // with the same id from different hours or stations are merged left to right.
                it.value.reduce { acc, trainInfo -> acc.merge(trainInfo) }
            }.toMutableMap().apply {
                // Changes are applied only after all initial entries for an id have been combined
                // into one.
                TrainInfo.mergeChanges(this, changes.flatMap { it.trainInfos })
            }.values.toList()

            val containedHours = initials.groupBy { it.hour }.keys

            // With no loaded hours, both the end time and the hour count below come out as -1.
            Timetable(
                mergedTrainInfos,
                containedHours.maxOrNull()?.let {
                    // The latest hour is rounded down to a whole hour and advanced by one, so
                    // 36,000,000 ms gives (10 + 1) × 3,600,000 = 39,600,000.
                    val hourInMillis = TimeUnit.HOURS.toMillis(1)

                    (it / hourInMillis + 1) * hourInMillis
                } ?: -1,
                containedHours.size - 1
            )
        }
    )
        .subscribeOn(Schedulers.computation())
        .replay(1)
        .autoConnect()

    /**
     * Emits only after both loaders have emitted, and then emits the sum of their latest failure
     * counts; unlike the merged timetable, it is not replayed to late subscribers.
     */
    val errorCountObservable: Observable<Long> = Observable.combineLatest(
        initialsRemote.map { it.errorCount },
        changesRemote.map { it.errorCount },
        BiFunction<Long, Long, Long> { initialsErrors, changesErrors -> initialsErrors + changesErrors }
    )

    /**
     * defer reads the hour at each subscription, so a restarted load uses the current hour rather
     * than the hour fixed when this object was created.
     */
    override val currentHourInput: Observable<Long> = Observable.defer { Observable.just(RISTimetableRequest.getCurrentHour()) }
}
